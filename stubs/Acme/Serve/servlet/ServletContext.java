// Stand-in for Acme.Serve's servlet API ServletContext: only what the sample programs use (no members).
package Acme.Serve.servlet;

public interface ServletContext {
}
