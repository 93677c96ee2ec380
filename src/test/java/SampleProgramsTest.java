/*
 * Runs three sample programs in this JVM and checks what they print, send or throw. output swaps
 * System.out for an in-memory stream for one Job and restores it even when the job throws.
 * ContentFetcher is pointed at a local HttpServer that counts requests. DumpXML gets temporary XML
 * files. BootImageWriter's printed lines are counted per type name.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SampleProgramsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  interface Job { void run() throws Exception; }

  // Runs job with System.out captured; returns the printed lines.
  static List output(Job job) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      job.run();
    } finally {
      System.setOut(old);
    }
    // The pattern accepts both \r\n and \n endings, and split drops trailing empty strings, so a
    // final newline adds no empty line.
    return Arrays.asList(bytes.toString().split("\r?\n"));
  }

  @Test
  public void contentFetcherDownloadsAndPrintsProgress() throws Exception {
    // A one-element array lets the anonymous handler change the count. The lock makes the handler
    // thread's writes visible to the test thread.
    final int[] requests = new int[1];
    // Port 0 lets the system pick a free port, read back for the URL; backlog 0 takes the system
    // default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        synchronized (requests) { requests[0]++; }
        byte[] body = "hello".getBytes();
        // Declaring the body length gives a fixed-length response.
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
      }
    });
    server.start();
    final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    try {
      List lines = output(new Job() {
        public void run() { ContentFetcher.main(new String[] { url, "12" }); }
      });
      // With "12" as the second argument the fetcher must make exactly twelve requests. Its output
      // must hold the lines "0" and "10" but not "11".
      synchronized (requests) { assertEquals(12, requests[0]); }
      assertTrue(lines.contains("0"));
      assertTrue(lines.contains("10"));
      assertFalse(lines.contains("11"));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void contentFetcherWithoutArgumentsPrintsUsage() throws Exception {
    List lines = output(new Job() {
      public void run() { ContentFetcher.main(new String[0]); }
    });
    assertEquals("usage: java ContentFetcher <url> <no. of downloads>", lines.get(0));
  }

  String xmlFile(String text) throws Exception {
    File f = tmp.newFile();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f.getPath();
  }

  @Test
  public void dumpXMLParsesGoodFile() throws Exception {
    DumpXML.main(new String[] { xmlFile("<a x=\"1\"><b>text</b><c/></a>") });
  }

  /**
   * Any exception passes, whatever DumpXML throws on the unclosed <b>.
   */
  @Test(expected = Exception.class)
  public void dumpXMLThrowsOnMalformedFile() throws Exception {
    DumpXML.main(new String[] { xmlFile("<a><b></a>") });
  }

  @Test
  public void bootImageWorkersInstantiateEveryTypeOnce() throws Exception {
    final String[] types = { "T1", "T2", "T3", "T4", "T5", "T6", "T7", "T8" };
    List lines = output(new Job() {
      public void run() throws Exception { BootImageWriter.main(types); }
    });
    HashMap seen = new HashMap();
    for (int i = 0; i < lines.size(); i++) {
      String line = (String) lines.get(i);
      // The name is the last word of each matching line, so "... instantiating type T3" counts
      // once for T3.
      if (line.indexOf("instantiating type") < 0) continue;
      String name = line.substring(line.lastIndexOf(' ') + 1);
      Integer n = (Integer) seen.get(name);
      seen.put(name, new Integer(n == null ? 1 : n.intValue() + 1));
    }
    assertEquals(types.length, seen.size());
    for (int i = 0; i < types.length; i++)
      assertEquals(types[i], new Integer(1), seen.get(types[i]));
  }
}
