import com.ibm.JikesRVM.VM_Constants;

/**
 * Constants related to image writing
 */
public interface BootImageWriterConstants extends VM_Constants {

  /**
   * size of image in bytes
   */
  public static final int IMAGE_SIZE = 60 * (1<<20);

  /**
   * Places in image where objects have not yet been allocated.
   */
  static final int OBJECT_NOT_ALLOCATED = 0xeeeeeee1;

  /**
   * Places in image where objects will never be allocated.
   */
  public static final int OBJECT_NOT_PRESENT   = 0xeeeeeee2;

  // state that needs to be coordinated between writer and runtime (expected to be constant at runtime)
  static final int FIRST_TYPE_DICTIONARY_INDEX = 1; 

}
