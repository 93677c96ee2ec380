package dataflow;

import jas.ClassEnv;
import jas.CodeAttr;
import jas.Insn;
import jas.Method;
import jas.RuntimeConstants;
import jas.jasError;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Builds per-method insert tables from a delete table and splices their instructions into each
 * method's instruction vector.
 */
public class CodeModifier implements RuntimeConstants { 
	public int localVarDeallocCtr = 0;
	public int stackDeallocCtr = 0;
	
	// next two hash tables are indexed by Method

	/** Map from Method to an Insert table (a vector of Insert table entries) **/
	public HashMap insertTableMap = new HashMap();
	
	public HashMap tempVarMap = new HashMap();
	
	
	/**
	 * Get or create a new entry for a given method in the insert table
	 * 
	 * @param m
	 * @return a Vector of (a InsertTableEntries) - it can be modified ( added new entries)
	 */
	private Vector getInsertTableEntry(Method m) {
	    Vector e = (Vector) insertTableMap.get(m);
	    if (e == null) {
	        e = new Vector();
	        insertTableMap.put(m, e);
	    }
	    return e;
	}
	
	/**
	 * Modify the source method, based on the table of instructions and deletion list
	 * @param class_env
	 * @param table
	 * @throws jasError
	 */
	public void modifyCode(ClassEnv class_env, Vector table) throws jasError {
		// The counters cover only this call.
		localVarDeallocCtr = 0;
		stackDeallocCtr = 0;
	    // Groups entries by method signature, then orders them by location.
	    Collections.sort(table, new DeleteTableEntry());
		Enumeration e = table.elements();
		while (e.hasMoreElements()) {
		    DeleteTableEntry dt = (DeleteTableEntry) e.nextElement();
			ReferenceLocation rl = dt.refloc;
			Method meth = dt.method;
			Vector methodInsertTable = null;
			if ((methodInsertTable = (Vector)insertTableMap.get(meth)) == null) {
			    methodInsertTable = new Vector();
			    insertTableMap.put(meth, methodInsertTable);
			}
		    CodeAttr code = meth.code;
			switch (rl.type) {
				case ReferenceLocation.STACK: {
				    // see if we are in the source or destination of return edge
				    ObjectRepresentation rep = dt.rep;
				    // Only the creating method gets a STACK deallocation; entries from other
				    // methods are skipped and not counted.
				    if (meth != rep.meth) {
				        break;
				    } else {
				        int creationPC = rep.creationPC;
				        code.num_locals++;
				        // variable location will range from 0 to num_locals-1
				        // that is why we must pass in the number of locals before adding
				        Integer tempvar = new Integer(code.num_locals);
				        // Keeps only the latest temporary for each method.
				        tempVarMap.put(meth, tempvar);

					    InsertTableEntry ient = new InsertTableEntry();
				        // Right after the creating instruction, dup stores a copy in the temporary
				        // while the original stays on the stack.
				        ient.location = creationPC + 1;
						ient.add(new Insn(opc_dup,-1));
						// Example: num_locals 3 becomes 4, tempvar is 4, and the new slot is 3.
						ient.add(new Insn(opc_astore,tempvar.intValue()-1,-1));
						methodInsertTable.add(ient);
						ient = new InsertTableEntry();
						ient.location = dt.location+1;
						ient.add(new Insn(opc_aload,tempvar.intValue()-1,-1));
						// After the instruction at dt.location, the saved reference is reloaded
						// for the opcode 203 instruction.
						ient.add(new Insn(203,-1));
						methodInsertTable.add(ient);
						stackDeallocCtr++;
				    }
					break;
				}
				case ReferenceLocation.LOCAL: {
					// use a separate temporary variable
			        code.num_locals++;
			        // variable location will range from 0 to num_locals-1
			        // that is why we must pass in the number of locals before adding
			        Integer tempvar = new Integer(code.num_locals);
			        tempVarMap.put(meth, tempvar);
			        
				    InsertTableEntry ient = new InsertTableEntry();
					// Saves the local before the instruction at dt.location runs, so the value
					// read back afterwards is the one from before that instruction.
					ient.location = dt.location;
					ient.add(new Insn(opc_aload,rl.locallevel,-1));
					ient.add(new Insn(opc_astore,tempvar.intValue()-1,-1));
					methodInsertTable.add(ient);
					ient = new InsertTableEntry();
					ient.location = dt.location+1;
					ient.add(new Insn(opc_aload,tempvar.intValue()-1,-1));
					ient.add(new Insn(203,-1));
					methodInsertTable.add(ient);
					localVarDeallocCtr++;
					break;
				}
				case ReferenceLocation.LOCAL_IMMEDIATE:
					// insert immediately
				    InsertTableEntry ient = new InsertTableEntry();
					// No temporary here: the local is loaded and consumed before the instruction
					// at dt.location.
					ient.location = dt.location;
					ient.add(new Insn(opc_aload,rl.locallevel,-1));
					ient.add(new Insn(203,-1));
					methodInsertTable.add(ient);
					localVarDeallocCtr++;
					break;
			}
		}

		
		// Find and add instructions to method
		e = class_env.methods.elements();
	    while (e.hasMoreElements()) {
	        Method m = (Method) e.nextElement();
	        if (jasmin.Main.debug) {
	            System.out.println("Adding method: "+m.name.uniq+":"+m.sig.uniq);
	        }
	        Vector insertVec = (Vector)insertTableMap.get(m);
	        if (insertVec != null) {
	            // sort by location
	            int offset = 0;
	            
	            // Locations are original instruction indices and offset counts the instructions
	            // already inserted. Example: after two are inserted at 2, an entry for 5 goes in
	            // at 7. The stable sort keeps equal locations in table order.
	            Collections.sort(insertVec, new InsertTableEntry());
	            Vector instructions = m.code.insns;
	            Enumeration e2 = insertVec.elements();
	            while (e2.hasMoreElements()) {
	                InsertTableEntry ent = (InsertTableEntry) e2.nextElement();
	                int loc = ent.location + offset;
	                Enumeration e3 = ent.instructions.elements();
	                while (e3.hasMoreElements()) {
	                    Insn instr = (Insn) e3.nextElement();
	                    if (jasmin.Main.debug) {
	                        System.out.println(loc + " - " + instr.toString());
	                    }
	                    instructions.insertElementAt(instr, loc);
	                    loc++;
	                    offset++;
	                }
	            }
	        }
	    }
	}
}
