// Stand-in for Acme.Serve's servlet API ServletConfig: only what the sample programs call.
package Acme.Serve.servlet;

import java.util.Enumeration;

public interface ServletConfig {

  public ServletContext getServletContext();

  public String getInitParameter(String name);

  public Enumeration getInitParameterNames();
}
