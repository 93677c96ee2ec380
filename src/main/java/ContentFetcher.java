/*
 * Downloads a URL the requested number of times, reading each response byte by byte into a fresh
 * buffer.
 */
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContentFetcher {

  public static void main(String args[]) {
    if (args.length < 2) {
      System.out.println("usage: java ContentFetcher <url> <no. of downloads>");
      return;
    }

    try {
      int no = Integer.parseInt(args[1]);
      URL u = new URL(args[0]);
      DOWNLOADS:
      for (int i = 0; i < no; i++) {
	HttpURLConnection uc = (HttpURLConnection) u.openConnection();
	InputStream ic = uc.getInputStream();
	StringBuffer bc = new StringBuffer();
	while (true) {
	  int c = ic.read();
	  if (c < 0) {
	    // Progress is printed for downloads 0, 10, 20 and so on.
	    if (i % 10 == 0)
	      System.out.println(i);
	    ic.close();
	    uc.disconnect();
	    // End of stream closes this connection and starts the next download.
	    continue DOWNLOADS;
	  }
	  bc.append((char) c);
	  }
      }
    } catch(Exception ex) {
      // Any failure, such as a non-numeric count or bad URL, stops all remaining downloads.
      System.out.println();
      ex.printStackTrace();
    }
    System.out.println();
 }

}
