// Stand-in for the Jikes RVM's VM_Type: only what the sample programs call.
package com.ibm.JikesRVM.classloader;

public class VM_Type {

  private String name;
  private boolean instantiated;

  public VM_Type(String name) {
    this.name = name;
  }

  public void instantiate() {
    instantiated = true;
  }

  public String toString() {
    return name;
  }
}
