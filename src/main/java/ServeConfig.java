/*
 * Servlet configuration over a given context that answers only the init parameter named directory,
 * with a fixed file path, and returns null for every other name.
 */
import Acme.Serve.servlet.ServletConfig;
import Acme.Serve.servlet.ServletContext;

import java.util.Enumeration;
import java.util.Vector;

class ServeConfig implements ServletConfig
{
  private ServletContext context;
    
  public ServeConfig(ServletContext context)
    {
      this.context = context;
    }
    
  public ServletContext getServletContext()
    { return context; }
  public String getInitParameter( String name )
    {
      // A null name throws NullPointerException here.
      if(name.equals("directory")) {
	return "/home/jdoe/cdc/cdcprog/phbook1/phbook.txt";
      }
      else
	return null;
    }
  public Enumeration getInitParameterNames() {
    // Lists no parameter names at all.
    return new Vector().elements();
  }
}
