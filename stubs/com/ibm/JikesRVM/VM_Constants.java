// Stand-in for the Jikes RVM's VM_Constants: only what the sample programs use (none of its members).
package com.ibm.JikesRVM;

public interface VM_Constants {
}
