// Stand-in for the Jikes RVM's BootImageWriterMessages: only what the sample programs call.
public class BootImageWriterMessages {

  public static void say(String message) {
    System.out.println(message);
  }
}
