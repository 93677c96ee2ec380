package dataflow;

import jas.CPOperand;
import jas.ClassCP;
import jas.CodeAttr;
import jas.Insn;
import jas.InsnOperand;
import jas.InterfaceCP;
import jas.InvokeinterfaceOperand;
import jas.Label;
import jas.LabelOperand;
import jas.LdcOperand;
import jas.LocalVarEntry;
import jas.LocalVarTableAttr;
import jas.LookupswitchOperand;
import jas.Method;
import jas.MethodCP;
import jas.MultiarrayOperand;
import jas.RuntimeConstants;
import jas.StringCP;
import jas.TableswitchOperand;
import jas.UnsignedByteWideOperand;

import jasmin.ClassFile;
import jasmin.Main;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
 * Escape analysis over the instructions of a method. Produces an escape
 * summary per method and a table of locations where non-escaping objects
 * can be deleted.
 */
public class FlowAnalyzer implements RuntimeConstants
{

    // Constants used for indicating type of data on data stack
    public final static int ERROR_REFERENCE = -1;
    public final static int NON_REFERENCE = 0;
    public final static int REFERENCE = 1;
    public final static int UNKNOWN = 2;
    public final static int ANY = 3;
    public final static int VOID = 4;

    /**
     * This is an index into the instruction vector, labels included. error() and freeObject() read
     * it, so it must hold the current instruction while one is being processed.
     */
    int pc; // Current program location

    // Currently analyzed method
    Method currentMethod;

    // Local 'local' table used during current method analysis
    public HashMap localroots;

    // Global root table 
    public HashMap globalroots = new HashMap();

    // Delete table:  includes list of points where objects can be deleted
    // if they are detected not to escape
    // This table is not reset between classes
    public Vector deleteTable = new Vector();

    // Marks the instructions that have already been analysed
    public boolean insmap[];


    /**
     * These are the start pcs of the paths taken so far. error() prints them and empties the
     * stack.
     */
    public Stack history = null;
    /**
     * Analyze a method and build up a table of objects
     */
    public void analyzeMethod(Method method,
				HashMap methodSummary,
				HashMap unknownSummary,
				HashMap includeSummary)
					throws AnalyzeException
    {
	// Once any areturn path returns an escaping or untraced value, this stays true for the whole
	// method.
	boolean retvalEscapes = false;

	currentMethod = method;

	CodeAttr ca = method.code;
	if (ca == null)
	{
		// A method without code gets no summary entry.
		return;
	}

	// Automatic data + program location stack
	// Each state is pushed as five items:
	// Item 0: Next program location (Java integer)
	// Item 1: Data stack
	// Item 2: 'Local' local variable table
	// Item 3: 'Global' local variable table
	// Item 4: Branch location visit mapping (top of stack)
	Stack workstack = new Stack();

	// Local 'local' table used during current method analysis
	localroots = new HashMap();

	// Parms escapes as string
	StringBuffer parmEscapes = addLocalVarRoots(method,localroots);

	// Get list of instructions
	Vector instructions = ca.insns;

	// Get method length (in instructions)
	int methodLength = instructions.size();


	// Data stack used for bytecode simulation
	Stack datastack;

	// Tests whether we have visited a branch and how many times
	HashMap branchMap, newbranchMap;
	branchMap = new HashMap();

	// Write history stack, for debug use mainly
	history = new Stack();

	// Variable containing information if an instruction has been visited
	insmap = new boolean[methodLength];
	// Initialize visit information in current method to false
	for (int i=0;i<methodLength;i++)
	{
		insmap[i] = false;
	}

	// To get the stack machine going we need to set the initial
	// state of our automatic stack
	workstack.push(new Integer(0)); // Start at location 0
	// Each queued state holds its own data stack and tables, so the paths do not share a stack
	// frame.
	datastack = new Stack();
	// Initial data stack is empty
	workstack.push(datastack); 
	// Local local variables table
	workstack.push(localroots);
	// Global local variables table - empty at start
	workstack.push(globalroots);
	// Empty branch map at start
	workstack.push(branchMap);



	// Analyze all instructions
	nextState: while(!workstack.empty())
	{
		// The five items come off in reverse of the order they were pushed, so the branch map is
		// taken first and the next pc last.
		branchMap = (HashMap)workstack.pop();
		HashMap localglobal = (HashMap)workstack.pop();
		// The saved tables are merged into the live ones rather than replacing them, so object
		// states reached on earlier paths carry into this one.
		combineRoots(globalroots,localglobal);
		HashMap locallocal = (HashMap)workstack.pop();
		combineRoots(localroots,locallocal);
		datastack = (Stack)workstack.pop();
		Integer startPc = (Integer)workstack.pop();
		if (Main.debug)
			System.out.println("Pulling PC: " + startPc);
		// A start location already entered under this branch map is dropped, so each path enters a
		// location once and loops end.
		if (isVisited(branchMap,startPc))
			continue nextState;
		pc = startPc.intValue();
		history.push(startPc);
		// Local switch for the usual instruction interpretation
		while (pc < methodLength)
		{
		
		// Get instruction at current location pointer
		Insn instr = (Insn)instructions.elementAt(pc);

		if (Main.debug)
			System.out.println("PC: " + pc + " Line#" + instr.linenum);

		// Labels take a slot in the instruction vector, and jumps land on the label's own index,
		// so they are stepped over here.
		if (instr instanceof Label)
		{
			pc++;
			continue;
		}

		// Process instruction
		int opcode = instr.opc;
		switch(opcode)
		{
		case opc_aaload:
			// Element of an array of references is an untraced reference
			checkStack(datastack, NON_REFERENCE, REFERENCE, UNKNOWN, UNKNOWN);
			datastack.pop();
			datastack.pop();
			datastack.push(new Integer(REFERENCE));
			break;

		case opc_aastore:
		{
			if (Main.debug)
			{
				System.out.println("Before aastore");
				dumpStack(datastack);
			}
			// Levels are listed from the top: value, index, array.
			checkStack(datastack, REFERENCE, NON_REFERENCE, REFERENCE, UNKNOWN);
			Object value = datastack.pop();
			datastack.pop();
			// The array stays on the stack so consumeReference can pop it. Its stack level 2 is
			// its depth before value and index were removed.
			Object arrayRef = datastack.peek();
			if (!(arrayRef instanceof Integer)) {
			    ObjectRepresentation rep = (ObjectRepresentation)arrayRef;
			    if (!(value instanceof Integer)) {
			        ObjectRepresentation valueRep = (ObjectRepresentation)value;
			        rep.addReference(valueRep);
			        valueRep.refCount++;
		            }
		            // The array already exists so just check if it can be deleted
		            ReferenceLocation refLoc = new ReferenceLocation();
		            refLoc.type = ReferenceLocation.STACK;
		            refLoc.stacklevel = 2;
		            // The store adds a reference from the array to the value and raises the
		            // value's count, so freeing the array's stack slot does not free the value.
		            consumeReference(refLoc, datastack, insmap[pc]);
		        }
		        else {
		            // An untraced array cannot record what it points to, so a traced value stored
		            // into it is marked as escaping.
		            datastack.pop();
		            if (value instanceof ObjectRepresentation) {
		                ObjectRepresentation rep = (ObjectRepresentation)value;
		                rep.status = ObjectRepresentation.ESCAPE; // Stored into an untraced array => escapes
		            }
		        }
		        break;
		}

		case opc_aconst_null:
			// Assume load null as normal reference
			datastack.push(new Integer(REFERENCE));
			break;

		case opc_aload:
		{
			UnsignedByteWideOperand slotOp = (UnsignedByteWideOperand)instr.operand;
			int level = slotOp.val;
			try {
			    evaluateALoad(level, datastack);
                        } catch (AnalyzeException ex) {
                            // Only this form catches a failed load and drops the path. The short
                            // forms below let the exception end the whole method analysis.
                            continue nextState;
                        }
			break;
		}

		case opc_aload_0:
			evaluateALoad(0, datastack);
			break;

		case opc_aload_1:
			evaluateALoad(1, datastack);
			break;

		case opc_aload_2:
			evaluateALoad(2, datastack);
			break;

		case opc_aload_3:
			evaluateALoad(3, datastack);
			break;

		case opc_baload:
		case opc_caload:
		case opc_daload:
		case opc_faload:
		case opc_iaload:
		case opc_laload:
		case opc_saload:
		{
			checkStack(datastack, NON_REFERENCE, REFERENCE, UNKNOWN, UNKNOWN);
			datastack.pop(); // Ignore index

			// Consume array reference
			ReferenceLocation refloc = new ReferenceLocation();
			refloc.type = ReferenceLocation.STACK;
			refloc.stacklevel = 1;
			consumeReference(refloc,datastack,insmap[pc]);

			// Place result on data stack:  it's a non-reference
			datastack.push(new Integer(NON_REFERENCE));
			break;
		}

		case opc_anewarray:
		case opc_newarray:
		{
			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
		        // Remove array size
                        datastack.pop();
			// Fresh arrays record their method and pc so a delete entry can point back to where
			// they were created.
			ObjectRepresentation rep_array = new ObjectRepresentation(ObjectRepresentation.INTERNAL);
			rep_array.meth = currentMethod;
			rep_array.creationPC = pc;
			datastack.push(rep_array);
			break;
		}

		case opc_multianewarray:
		{
			MultiarrayOperand mo = (MultiarrayOperand)instr.operand;
			int argcount = mo.sz;
			// Each dimension is one entry and must be a NON_REFERENCE, or ANY as in checkStack.
			if (datastack.size() < argcount)
			{
				error("Stack underflow");
				dumpStack(datastack);
				throw new AnalyzeException();
			}

			// All dimensions must be non-references
			for (int i=0;i<argcount;i++)
			{
				Object dim = datastack.pop();
				if (!(dim instanceof Integer) || ((Integer)dim).intValue() == REFERENCE)
				{
					error("reference type on stack level " + Integer.toString(i));
					throw new AnalyzeException();
				}
			}

			ObjectRepresentation rep_array = new ObjectRepresentation(ObjectRepresentation.INTERNAL);
			rep_array.meth = currentMethod;
			rep_array.creationPC = pc;
			datastack.push(rep_array);
			break;
		}

		case opc_areturn:
		{
			// Check if we allow a reference to be returned
			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);

			dumpStackTop("areturn",datastack);

			Object dref = datastack.pop();

			if (dref instanceof ObjectRepresentation)
			{
			    ObjectRepresentation objectRep =
                                (ObjectRepresentation)dref;

                            if (!retvalEscapes)
                                retvalEscapes = (objectRep.status == ObjectRepresentation.ESCAPE);

			    // The extra count keeps the returned object above zero when deleteLocalVars drops
			    // the local slots, so it gets no delete entry.
			    objectRep.refCount++;
			}
			else
			{
				// Treat anything else as escape
				retvalEscapes=true;
			}

			// Update method summary
			// This will match local local variable table
			// to actual objects so that escaping parameters are
			// marked as such
			updateSummary(currentMethod,parmEscapes,localroots);

			// This runs after updateSummary, so it reads a summary whose parameter flags already
			// include this path.
			checkParameterReturn(
			    dref,
			    currentMethod,
			    parmEscapes,
			    localroots);

			if (Main.debug)
			{
				if (retvalEscapes)
					System.out.print("retvalEscapes ");

				System.out.println("parmEscapes: " + parmEscapes);
			}

			// insmap[pc] is still false on the first pass, which lets freeObject add entries. The
			// flag is set only after this call.
			deleteLocalVars(currentMethod, insmap[pc]);
			insmap[pc] = true;

			// End of this path
			continue nextState;
		}

		case opc_dreturn:
		case opc_freturn:
		case opc_ireturn:
		case opc_lreturn:

			// No reference is involved, so these returns only update the summary and release
			// locals.
			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);

			updateSummary(currentMethod,parmEscapes,localroots);

			deleteLocalVars(currentMethod, insmap[pc]);
			insmap[pc] = true;

			// End of this path
			continue nextState;

		case opc_arraylength:
		{
			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			// Consume array reference
			ReferenceLocation refloc = new ReferenceLocation();
			refloc.type = ReferenceLocation.STACK;
			refloc.stacklevel = 0;
			consumeReference(refloc,datastack,insmap[pc]);
			// Length is a non reference
			datastack.push(new Integer(NON_REFERENCE));
			break;
		}
			
		case opc_return:
			// Method summary:
			updateSummary(currentMethod,parmEscapes,localroots);

			// Delete local vars
			deleteLocalVars(currentMethod, insmap[pc]);
			insmap[pc] = true;

			continue nextState;

		case opc_bipush:
		case opc_sipush:
		case opc_iconst_m1:
		case opc_iconst_0:
		case opc_iconst_1:
		case opc_iconst_2:
		case opc_iconst_3:
		case opc_iconst_4:
		case opc_iconst_5:
		case opc_lconst_0:
		case opc_lconst_1:
		case opc_fconst_0:
		case opc_fconst_1:
		case opc_fconst_2:
		case opc_dconst_0:
		case opc_dconst_1:
		case opc_ldc2_w:
		case opc_iload:
		case opc_lload:
		case opc_fload:
		case opc_dload:
		case opc_iload_0:
		case opc_iload_1:
		case opc_iload_2:
		case opc_iload_3:
		case opc_lload_0:
		case opc_lload_1:
		case opc_lload_2:
		case opc_lload_3:
		case opc_fload_0:
		case opc_fload_1:
		case opc_fload_2:
		case opc_fload_3:
		case opc_dload_0:
		case opc_dload_1:
		case opc_dload_2:
		case opc_dload_3:
			// Push 'non-reference' onto data stack
			datastack.push(new Integer(NON_REFERENCE));
			break;

		case opc_athrow:
		{
			// The path ends here and nothing is queued for the thrown object. It reaches a handler
			// or the caller, so it escapes before its stack reference is released.
			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			if (datastack.peek() instanceof ObjectRepresentation)
				((ObjectRepresentation)datastack.peek()).status = ObjectRepresentation.ESCAPE; // Thrown => escapes
			ReferenceLocation refloc = new ReferenceLocation();
			refloc.type = ReferenceLocation.STACK;
			refloc.stacklevel = 0;
			consumeReference(refloc,datastack,insmap[pc]);
			insmap[pc] = true;
			// End of this path
			continue nextState;
		}

		case opc_if_acmpeq:
		case opc_if_acmpne:
		{
			checkStack(datastack, REFERENCE, REFERENCE, UNKNOWN, UNKNOWN);

			// Consume 2 references
			ReferenceLocation refloc1 = new ReferenceLocation();
			refloc1.type = ReferenceLocation.STACK;
			refloc1.stacklevel = 0;
			consumeReference(refloc1, datastack, insmap[pc]);

			refloc1 = new ReferenceLocation();
			refloc1.type = ReferenceLocation.STACK;
			refloc1.stacklevel = 1;
			consumeReference(refloc1, datastack, insmap[pc]);

			// The branch is marked before the visit check, so a repeated arrival still counts as
			// analyzed. Only the first arrival under a branch map queues the taken target.
			insmap[pc]=true;
			Integer newpc = new Integer(pc);
			if (isVisited(branchMap,newpc))
				continue nextState;

			// The taken branch gets its own copy of the visit map
			newbranchMap = (HashMap)branchMap.clone();

			// Location where we want to go, if we branch
			LabelOperand op = (LabelOperand)instr.operand;
			Label label = op.target;
			int targetPc = getLabelLocation(currentMethod, label);
			if (targetPc == -1)
			{
				error("Label " + label.toString() + " not found");
				throw new AnalyzeException();
			}

			workstack.push(new Integer(targetPc));
			// The data stack and the root tables are copied, so the fall-through path does not
			// change the objects of the taken one.
			workstack.push(cloneStack(datastack));
			workstack.push(cloneHashMap(localroots));
			workstack.push(cloneHashMap(globalroots));
			workstack.push(newbranchMap);

			printWorkStack(workstack, newbranchMap);

			// The fall-through path continues here with the current branch map.
			break;
		}

		case opc_if_icmpeq:
		case opc_if_icmpne:
		case opc_if_icmplt:
		case opc_if_icmpge:
		case opc_if_icmpgt:
		case opc_if_icmple:
		{
			checkStack(datastack, NON_REFERENCE, NON_REFERENCE, UNKNOWN,
					UNKNOWN);
			// Remove two elements
			datastack.pop();
			datastack.pop();
			insmap[pc]=true;
			Integer newpc = new Integer(pc);
			if (isVisited(branchMap,newpc))
				continue nextState;

			// The taken branch gets its own copy of the visit map
			newbranchMap = (HashMap)branchMap.clone();

			// Location where we want to go, if we branch
			LabelOperand op = (LabelOperand)instr.operand;
			Label label = op.target;
			int targetPc = getLabelLocation(currentMethod, label);
			if (targetPc == -1)
			{
				error("Label " + label.toString() + " not found");
				throw new AnalyzeException();
			}

			workstack.push(new Integer(targetPc));
			workstack.push(cloneStack(datastack));
			workstack.push(cloneHashMap(localroots));
			workstack.push(cloneHashMap(globalroots));
			workstack.push(newbranchMap);

			printWorkStack(workstack, newbranchMap);

			break;
		}

		// Conditional jumps
		case opc_ifeq:
		case opc_ifne:
		case opc_iflt:
		case opc_ifge:
		case opc_ifgt:
		case opc_ifle:
		{
			// Remove top value
			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN,
					UNKNOWN);
			datastack.pop();
			insmap[pc]=true;
			Integer newpc = new Integer(pc);
			if (isVisited(branchMap,newpc))
				continue nextState;

			// The taken branch gets its own copy of the visit map
			newbranchMap = (HashMap)branchMap.clone();

			// Location where we want to go, if we branch
			LabelOperand op = (LabelOperand)instr.operand;
			Label label = op.target;
			int targetPc = getLabelLocation(currentMethod, label);
			if (targetPc == -1)
			{
				error("Label " + label.toString() + " not found");
				throw new AnalyzeException();
			}

			workstack.push(new Integer(targetPc));
			workstack.push(cloneStack(datastack));
			workstack.push(cloneHashMap(localroots));
			workstack.push(cloneHashMap(globalroots));
			workstack.push(newbranchMap);

			printWorkStack(workstack, newbranchMap);

			break;
		}

		case opc_ifnonnull:
		case opc_ifnull:
		{
			// Remove top value
			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN,
					UNKNOWN);
			datastack.pop();
			insmap[pc]=true;
			Integer newpc = new Integer(pc);
			if (isVisited(branchMap,newpc))
				continue nextState;

			// The taken branch gets its own copy of the visit map
			newbranchMap = (HashMap)branchMap.clone();

			// Location where we want to go, if we branch
			LabelOperand op = (LabelOperand)instr.operand;
			Label label = op.target;
			int targetPc = getLabelLocation(currentMethod, label);
			if (targetPc == -1)
			{
				error("Label " + label.toString() + " not found");
				throw new AnalyzeException();
			}

			workstack.push(new Integer(targetPc));
			workstack.push(cloneStack(datastack));
			workstack.push(cloneHashMap(localroots));
			workstack.push(cloneHashMap(globalroots));
			workstack.push(newbranchMap);

			printWorkStack(workstack, newbranchMap);

			break;
		}

		// Dual non-reference instructions	
		case opc_iand:
		case opc_ior:
		case opc_irem:
		case opc_imul:
		case opc_isub:
		case opc_idiv:
		case opc_ishr:
		case opc_iadd:
		case opc_ishl:
		case opc_iushr:
		case opc_ixor:

		case opc_lcmp:
		case opc_ldiv:
		case opc_lrem:
		case opc_land:
		case opc_lmul:
		case opc_lsub:
		case opc_lshl:
		case opc_lshr:
		case opc_lushr:
		case opc_lxor:
		case opc_lor:
		case opc_ladd:

		case opc_dadd:
		case opc_ddiv:
		case opc_dsub:
		case opc_dmul:
		case opc_drem:
		case opc_dcmpg:
		case opc_dcmpl:

		case opc_fcmpg:
		case opc_fcmpl:
		case opc_fadd:
		case opc_fmul:
		case opc_fdiv:
		case opc_frem:
		case opc_fsub:
			checkStack(datastack, NON_REFERENCE, NON_REFERENCE, UNKNOWN,
					UNKNOWN);
			datastack.pop();
			datastack.pop();
			datastack.push(new Integer(NON_REFERENCE));
			break;


		// single non-reference
		case opc_ineg:
		case opc_lneg:
		case opc_fneg:
		case opc_dneg:
			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			datastack.pop();
			datastack.push(new Integer(NON_REFERENCE));
			break;

		case opc_checkcast:
			// The reference stays on the stack unchanged, with the same count.
			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			break;

		case opc_monitorenter:
		case opc_monitorexit:
		{
			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);

			ReferenceLocation refloc = new ReferenceLocation();
			refloc.type = ReferenceLocation.STACK;
			refloc.stacklevel = 0;
			consumeReference(refloc,datastack,insmap[pc]);

			break;
		}

		case opc_iastore:
		case opc_lastore:
		case opc_fastore:
		case opc_dastore:
		case opc_bastore:
		case opc_castore:
		case opc_sastore:
		{
			checkStack(datastack, NON_REFERENCE, NON_REFERENCE, REFERENCE, UNKNOWN);

			// Remove value and index
			datastack.pop(); 
			datastack.pop();

			ReferenceLocation refLoc = new ReferenceLocation();
			refLoc.type = ReferenceLocation.STACK;
			refLoc.stacklevel = 2; // Consume array reference
			consumeReference(refLoc, datastack, insmap[pc]);
			break;
		}

		// Store value + locate it in local local
		// variable table
		case opc_istore:
		case opc_lstore:
		case opc_fstore:
		case opc_dstore:
		{
			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			UnsignedByteWideOperand slot = (UnsignedByteWideOperand)instr.operand;
			int index = slot.val;
			evaluateXStore(index, datastack, insmap[pc]);
			break;
		}

		case opc_astore:
		{
			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			UnsignedByteWideOperand slot = (UnsignedByteWideOperand)instr.operand;
			int index = slot.val;
			evaluateXStore(index, datastack, insmap[pc]);
			break;
		}

		case opc_istore_0:
		case opc_lstore_0:
		case opc_fstore_0:
		case opc_dstore_0:

			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			evaluateXStore(0,datastack, insmap[pc]);
			break;

		case opc_istore_1:
		case opc_lstore_1:
		case opc_fstore_1:
		case opc_dstore_1:

			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			evaluateXStore(1,datastack, insmap[pc]);
			break;

		case opc_istore_2:
		case opc_lstore_2:
		case opc_fstore_2:
		case opc_dstore_2:

			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			evaluateXStore(2,datastack, insmap[pc]);
			break;

		case opc_istore_3:
		case opc_lstore_3:
		case opc_fstore_3:
		case opc_dstore_3:

			checkStack(datastack, NON_REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			evaluateXStore(3,datastack, insmap[pc]);
			break;

		case opc_astore_0:

			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			evaluateXStore(0,datastack, insmap[pc]);
			break;

		case opc_astore_1:

			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			evaluateXStore(1,datastack, insmap[pc]);
			break;

		case opc_astore_2:

			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			evaluateXStore(2,datastack, insmap[pc]);
			break;

		case opc_astore_3:

			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			evaluateXStore(3,datastack, insmap[pc]);
			break;

		// Longs and doubles take one entry, so dup_x2 (a value over two values) and dup2_x2 (a long
		// over two values) both copy the top entry under the next two.
		case opc_dup_x2:
		case opc_dup2_x2:
		{
			checkStack(datastack, ANY, ANY, ANY, UNKNOWN);
			Object r1 = datastack.pop();
			Object r2 = datastack.pop();
			Object r3 = datastack.pop();

			if (r1 instanceof ObjectRepresentation)
			{
				ObjectRepresentation or = (ObjectRepresentation)r1;

				// Add one more reference to value
				// referred to by top of datastack
				or.refCount=or.refCount+1;
			}

			datastack.push(r1);
			datastack.push(r3);
			datastack.push(r2);
			datastack.push(r1);
			break;
		}

		case opc_dup2:
		{
			// dup2 copies the one entry of a long or double like dup, but before an array load it
			// copies two: the array reference and the index.
			Insn next = (Insn)instructions.elementAt(pc+1);
			if ((next.opc >= opc_iaload) && (next.opc <= opc_saload))
			{
				checkStack(datastack, ANY, REFERENCE, UNKNOWN, UNKNOWN);
				Object index = datastack.pop();
				Object array = datastack.peek();
				if (array instanceof ObjectRepresentation)
					((ObjectRepresentation)array).refCount++;
				datastack.push(index);
				datastack.push(array);
				datastack.push(index);
				break;
			}
		}

		case opc_dup:
		{
			checkStack(datastack, ANY, UNKNOWN, UNKNOWN, UNKNOWN);
			Object r1 = datastack.pop();

			if (r1 instanceof ObjectRepresentation)
			{
				ObjectRepresentation or = (ObjectRepresentation)r1;

				// Add one more reference to value
				// referred to by top of datastack
				or.refCount=or.refCount+1;
			}

			datastack.push(r1);
			datastack.push(r1);
			break;
		}

		// dup2_x1 copies a long under one value, as dup_x1 copies one entry
		case opc_dup_x1:
		case opc_dup2_x1:
		{
			checkStack(datastack, ANY, ANY, UNKNOWN, UNKNOWN);

			Object r1 = datastack.pop();
			Object r2 = datastack.pop();

			if (r1 instanceof ObjectRepresentation)
			{
				ObjectRepresentation or = (ObjectRepresentation)r1;

				// Add one more reference to value
				// referred to by top of datastack
				or.refCount=or.refCount+1;
			}

			datastack.push(r1);
			datastack.push(r2);
			datastack.push(r1);
			
			break;
		}

		case opc_swap:
		{
			checkStack(datastack, ANY, ANY, UNKNOWN, UNKNOWN);

			Object r1 = datastack.pop();
			Object r2 = datastack.pop();
			datastack.push(r1);
			datastack.push(r2);
			break;
		}

		case opc_pop:
			// Delete top of stack as necessary
			evaluatePop(datastack, insmap[pc]);
			break;

		case opc_pop2:
			// Longs and doubles take a single entry on this data stack, so pop2 removes one entry
			// like pop.
			evaluatePop(datastack, insmap[pc]);
			break;

		// Field types are not looked up, so a loaded field value is ANY, which checkStack accepts
		// at any level.
		case opc_getfield:
		case opc_getstatic:
		{
			if (opcode == opc_getfield)
			{
				// Consume object reference used to access field
				ReferenceLocation refloc = new ReferenceLocation();
				refloc.type = ReferenceLocation.STACK;
				refloc.stacklevel = 0;
				consumeReference(refloc,datastack,insmap[pc]);
			}

			// No way to judge the type of the field value
			datastack.push(new Integer(ANY));
			break;
		}

		case opc_ldc:
		case opc_ldc_w:
		{
			LdcOperand ldc = (LdcOperand)instr.operand;

			// Only string constants are treated as references. Every other ldc operand is pushed
			// as a non-reference.
			int optype = NON_REFERENCE;

			// Detect if we are dealing with a string
			if (ldc.cpe instanceof StringCP)
				optype = REFERENCE;

			datastack.push(new Integer(optype));
			break;
		}

		case opc_putfield:
		case opc_putstatic:
		{
			Object top = datastack.peek();
			if (top instanceof ObjectRepresentation)
			{
				ObjectRepresentation moc = (ObjectRepresentation)top;
				moc.status = ObjectRepresentation.ESCAPE; // Assigned to static/field => escapes
				// The count is raised before consumeReference lowers it again, so the field keeps
				// its reference. ESCAPE also keeps freeObject from recording a delete.
				moc.refCount++;
			
				// Remove original reference			
				ReferenceLocation refLoc = new ReferenceLocation();
				refLoc.type = ReferenceLocation.STACK;
				refLoc.stacklevel = 0;
				consumeReference(refLoc, datastack, insmap[pc]);

			} else {
			    datastack.pop(); // Non-reference
			}

			if (opcode == opc_putfield)
			{
				// Remove object reference
				ReferenceLocation refLoc = new ReferenceLocation();
				refLoc.type = ReferenceLocation.STACK;
				// After the value is gone, the object reference is on top. Level 1 records where
				// it sat before the value was removed.
				refLoc.stacklevel = 1;
				consumeReference(refLoc, datastack, insmap[pc]);
			}

			break;
		}

		case opc_jsr_w:
		case opc_jsr:
		{
			LabelOperand op = (LabelOperand)instr.operand;
			Label label = op.target;
			int targetPc = getLabelLocation(currentMethod, label);
			if (targetPc == -1)
			{
				error("Label " + label.toString() + " not found");
				throw new AnalyzeException();
			}

			// Continue after the subroutine call later
			workstack.push(new Integer(pc+1));
			workstack.push(cloneStack(datastack));
			workstack.push(cloneHashMap(localroots));
			workstack.push(cloneHashMap(globalroots));
			// The continuation after the call reuses the same branch map. It runs after the
			// subroutine path ends at ret.
			workstack.push(branchMap);

			// Return address
			datastack.push(new Integer(REFERENCE));
			// The return address stands in as an untraced reference, which is the entry ret leaves
			// behind.
			pc = targetPc;

			insmap[pc] = true;
			continue;
		}

		case opc_goto:
		case opc_goto_w:
		{
			LabelOperand op = (LabelOperand)instr.operand;
			Label label = op.target;
			int targetPc = getLabelLocation(currentMethod, label);
			if (targetPc == -1)
			{
				error("Label " + label.toString() + " not found");
				throw new AnalyzeException();
			}

			pc = targetPc;
			insmap[pc] = true;
			continue;
		}

		case opc_ret:
			// End of the subroutine path
			insmap[pc] = true;
			// The subroutine path ends here, and the continuation queued by jsr picks up at pc+1.
			continue nextState;

		case opc_invokeinterface:
		case opc_invokespecial:
		case opc_invokestatic:
		case opc_invokevirtual:
		{
			String classname;
			String meth;
			String sig;

			if (opcode == opc_invokeinterface)
			{
				InvokeinterfaceOperand co = (InvokeinterfaceOperand)instr.operand;
				InterfaceCP cp = (InterfaceCP)co.cpe;
				classname = convertClassName(cp.clazz.name.uniq);
				meth = cp.methodname;
				sig = cp.signature;
			}
			else
			{
				CPOperand co = (CPOperand)instr.operand;
				MethodCP cp = (MethodCP)co.cpe;
				classname = convertClassName(cp.clazz.name.uniq);
				meth = cp.methodname;
				sig = cp.signature;
			}

			// Types of the parameters
			int[] fa = getMethodFields(classname, meth, sig);

			if (fa == null)
			{
				error("Can't get method field list " + classname + ":" + meth + " (" + sig + ")");
				throw new AnalyzeException();
			}

			// The depth is one entry per parameter plus 'this', and static calls subtract one
			// below.
			int reqStackDepth = fa.length + 1;

			if (Main.debug)
			{
				System.out.println("Opcode: " + opcNames[opcode]);
				dumpStack(datastack);
			}

			// If we are calling a static member, use stack depth
			// without the implicit 'this'
			if (opcode == opc_invokestatic)
				reqStackDepth--;
		
			if (datastack.size() < reqStackDepth)
			{

				if (Main.debug)
					System.out.println("reqStackDepth: " + reqStackDepth);
					
				error("Stack underflow");
				dumpStack(datastack);
				throw new AnalyzeException();
			}

			// sigma will hold the escape summary
			String sigma = null;

			// Get method summary
			if (opcode == opc_invokeinterface)
				sigma = resolveInterfaceSummary(classname, meth, sig, method);
			else
				sigma = resolveMethodSummary(classname, meth, sig, method);

			if (Main.debug)
			{
				System.out.println(classname + "." + meth + 
				":" + sig + " summary: " + sigma);
			}

			// Only REFERENCE parameters take a position in a summary string, so the last one's
			// position is the count of references, plus one for 'this'.
			int refctr = 0;
			for (int i=0;i<fa.length;i++)
			{
				if (fa[i] == REFERENCE)
					refctr++;
			}

			// Position of the last reference argument in the summary;
			// for member functions 'this' is counted too
			int refArgCtr;
			
			if (opcode == opc_invokestatic)
				refArgCtr = refctr;
			else
				refArgCtr = refctr+1;

			// Check if we have parameters flowing up to
			// return value
			int retValIdx = -2;

			if ((sigma != null) && (sigma.charAt(0)>='A'))
			{
				// A leading letter names the returned reference argument, counted from 'A'. For an
				// instance method 'A' means 'this', so 'A' gives -1 here and 'B' gives 0.
				retValIdx = (sigma.charAt(0) - 'A');

				// If not a static method 'this'
				// is counted too
				if (opcode != opc_invokestatic)
					retValIdx--;
			}

			if (Main.debug && (retValIdx > -2))
			{
				System.out.println("retValIdx: " + retValIdx);
			}


			Object retvalRef = null;

			if (Main.debug)
			{
				System.out.println("invoking " + classname + "." + 
							meth + ":" + sig);
			}


			// Method parameters from the last one down
			for (int i=0;i<fa.length;i++)
			{
				// Parameters come off the stack last one first, so parameter index fa.length-i-1
				// is at depth i.
				dumpStackTop("Parameter " + (fa.length-i), datastack);

				Object fref = datastack.peek();

				// The argument that flows to the return value is kept and its count raised, so
				// releasing its parameter slot does not free it. retValIdx counts reference
				// arguments only, and refArgCtr is the summary position of this one.
				boolean issaved = (fa[fa.length-i-1] == REFERENCE) &&
					((opcode == opc_invokestatic ? refArgCtr-1 : refArgCtr-2) == retValIdx);
				if (issaved)
				{
					retvalRef = fref;
					if (fref instanceof ObjectRepresentation)
					    ((ObjectRepresentation)fref).refCount++;
				}

				boolean escapes = false;
					
				// If we can't resolve the method
				// assume parameters (both references and non-references)
				// escape
				if (sigma == null)
				{
					// With no summary, every argument is treated as escaping, non-references
					// included.
					escapes = true;
					datastack.pop();		
				}
				else
				if (fref instanceof Integer) {

					datastack.pop();

					// An untraced reference or a field value passed
					// as a reference still takes a position in the summary,
					// so the position is moved down without any tracking.
					if (fa[fa.length-i-1] == REFERENCE)
						refArgCtr--;
				}
				else
				{
					// '0' at the argument's position means the callee does not let it escape, so
					// only this stack reference is released.
					if (sigma.charAt(refArgCtr) == '0')
					{
						// No escape, delete from stack
						ReferenceLocation loc = new 
							ReferenceLocation();

						loc.type = ReferenceLocation.STACK;

						// The depth is recorded from the top of the stack as it was before the
						// call's arguments were popped.
						loc.stacklevel = i;
	
						consumeReference(loc, datastack, insmap[pc]);
					}
					else
					{
						escapes = true;
						datastack.pop();
					}
						
					refArgCtr--;
				}

				if (escapes)
				{
					if (fref instanceof ObjectRepresentation)
					{
						ObjectRepresentation oor = (ObjectRepresentation)fref;
						oor.status = ObjectRepresentation.ESCAPE;
						if (Main.debug)
							System.out.println("(escape)");
					}
				}
			}

			if (opcode != opc_invokestatic)
			{
				// The object the method was invoked on
				dumpStackTop("'this'", datastack);

				// For instance methods, summary position 1 always describes 'this'.
				Object fref = datastack.peek();

				if (retValIdx == -1)
				{
					retvalRef = datastack.peek();
					if (retvalRef instanceof ObjectRepresentation)
					    ((ObjectRepresentation)retvalRef).refCount++;
				}

				boolean escapes = false;
			
				// If we can't resolve the method
				// assume 'this' escapes
				if (sigma == null)
				{
					escapes = true;
					datastack.pop();
				}
				else
				if (sigma.charAt(1) == '0')
				{
					// No escape, delete from stack
					ReferenceLocation loc = new 
						ReferenceLocation();

					loc.type = ReferenceLocation.STACK;

					// 'this' sat below all fa.length parameters.
					loc.stacklevel = fa.length;
	
					consumeReference(loc, datastack, insmap[pc]);
				}
				else
				{
					escapes = true;
					datastack.pop();
				}

				if (escapes)
				{
					if (fref instanceof ObjectRepresentation)
					{
						ObjectRepresentation oor = (ObjectRepresentation)fref;
						oor.status = ObjectRepresentation.ESCAPE;
						if (Main.debug)
							System.out.println("(escape)");
					}
				}
			}
			

			// Get return value type
			int retval = getMethodReturnValue(sig);

			if (Main.debug)
			{
				System.out.println("sig: " + sig + " retval: " + retval);
			}

			if (retval == ERROR_REFERENCE)
			{
				error("Can't interpret return value " + classname + ":" +
					meth + " (" + sig + ")");
				throw new AnalyzeException();
			}

			// Method does not return value => nothing is pushed
			if (retval != VOID)
			{
				// If retvalRef is stored, place it upon the
				// data stack as the return value

				if ((retval != NON_REFERENCE) && (sigma != null))
				{
					// A returned argument is pushed back as the same object, which keeps its state
					// and the count added above.
					if (retvalRef != null)
					{
						datastack.push(retvalRef);
					}
					else
					if (sigma.charAt(0) == '0')
					{
						// A '0' return value gives a new tracked object with one reference. It has
						// no method or pc, so it carries no creation site.
						ObjectRepresentation rRep = new
							ObjectRepresentation(ObjectRepresentation.EXTERNAL);

						rRep.refCount = 1;

						datastack.push(rRep);
					}
					else
					{
						datastack.push(new Integer(REFERENCE));
					}
				}
				else
				{
					datastack.push(new Integer(retval));
				}

				dumpStackTop("return value", datastack);
			}
			break;
		}

		case opc_instanceof:
		{
			checkStack(datastack, REFERENCE, UNKNOWN, UNKNOWN, UNKNOWN);
			ReferenceLocation refloc = new ReferenceLocation();
			refloc.type = ReferenceLocation.STACK;
			refloc.stacklevel = 0;
			consumeReference(refloc,datastack,insmap[pc]);
		    datastack.push(new Integer(NON_REFERENCE));
			break;
		}
		
		case opc_new:
		{
			// Object creation
			ObjectRepresentation rep = new ObjectRepresentation(ObjectRepresentation.INTERNAL);
			rep.meth = currentMethod;
			rep.creationPC = pc;

			datastack.push(rep);
			break;
		}

		case opc_lookupswitch:
		case opc_tableswitch:
		{
			InsnOperand op0 = instr.operand;
			Label deflt;
			Label[] targets;

			if (op0 instanceof TableswitchOperand)
			{
				TableswitchOperand tbl = 
					(TableswitchOperand)op0;

				deflt = tbl.dflt;
				targets = tbl.jmp;
			}
			else
			{
				LookupswitchOperand lop = 
					(LookupswitchOperand)op0;

				deflt = lop.dflt;
				targets = lop.jmp;
			}

			insmap[pc] = true;
			Integer newpc = new Integer(pc);
			if (isVisited(branchMap,newpc))
				continue nextState;

			// Get default address
			int defaultPc = getLabelLocation(currentMethod, deflt);
			if (defaultPc == -1)
			{
				error("Label " + deflt.toString() + " not found");
				throw new AnalyzeException();
			}

			for (int i=0;i<targets.length;i++)
			{
				Label label = targets[i];
				int targetPc = getLabelLocation(currentMethod, label);
				if (targetPc == -1)
				{
					error("Label " + label.toString() + " not found");
					throw new AnalyzeException();
				}

				newbranchMap = (HashMap)branchMap.clone();

				// Go to target
				workstack.push(new Integer(targetPc));
				workstack.push(cloneStack(datastack));
				workstack.push(cloneHashMap(localroots));
				workstack.push(cloneHashMap(globalroots));
				workstack.push(newbranchMap);
				printWorkStack(workstack, newbranchMap);

			}

			// Default target continues with the current branch map
			workstack.push(new Integer(defaultPc));
			// The default target is pushed last, so it is popped and analyzed first. Each case
			// target gets its own copy of the branch map, while the default keeps the current one.
			workstack.push(cloneStack(datastack));
			workstack.push(cloneHashMap(localroots));
			workstack.push(cloneHashMap(globalroots));
			workstack.push(branchMap);

			printWorkStack(workstack, branchMap);

			// All targets are queued
			continue nextState;
		}

		default:
			break;
		}


		// Mark instruction as analyzed
		insmap[pc] = true;

		// Next program location
		pc++;
		}
		// Finish reading instructions
		}

	// Create signature for method to be used as hash key
	ClassCP clazz = (ClassCP)method.methodClass.this_class;
	// The key has the form "a.b.C:f(I)V", the same form getMethodSummary builds for lookups.
	String mid = convertClassName(clazz.name.uniq) + ":" +
			method.name.uniq + method.sig.uniq;



	// If summary tables are available enter summary
	// to appropriate table
	if (methodSummary != null)
	{
		// 'X' means no parameter was returned, which becomes '0'. An escaping return on any
		// path then overrides it with '1'. A returned-parameter letter is kept as is.
		if (parmEscapes.charAt(0) == 'X')
			parmEscapes.setCharAt(0,'0');

		// Set retvalEscape flag based on analysis
		if (retvalEscapes == true)
			parmEscapes.setCharAt(0,'1');

		if (Main.debug)
		{
			System.out.println("put: " + mid + " summary: " + parmEscapes);
		}

		methodSummary.put(mid, parmEscapes.toString());
	}
	// First character of parmEscapes describes the return value,
	// the following ones the escape state of 'this' and each
	// reference parameter
	}

	/**
	 * Methods are analyzed in declaration order. globalroots and deleteTable are not reset between
	 * them.
	 */
	public void analyzeClass(ClassFile clazz,HashMap methodSummary,HashMap unknownSummary,HashMap includeSummary)
		throws AnalyzeException
	{
		// Analyze all methods
		Vector methods = clazz.class_env.methods;
		Enumeration e = methods.elements();
		while (e.hasMoreElements())
		{
			Method m = (Method)e.nextElement();
	
			if (Main.debug)
			{
				System.out.println("Analyzing method " + m.name.uniq + " : " + m.sig.uniq);
			}

	
			// Analyze method
			analyzeMethod(m,methodSummary,unknownSummary,includeSummary);	
		}

	}


		

	/**
	 * This prints the failing instruction at the current pc and then empties the history stack.
	 */
	private void error(String msg)
	{
		System.out.println("In method " + currentMethod.name + " (" + currentMethod.sig +") at offset " + pc);
		Insn i = (Insn)currentMethod.code.insns.elementAt(pc);
		System.out.println("(source line: " + i.linenum + " opcode: " + opcNames[i.opc] + " )");
		System.out.println(msg);
		while (!history.empty())
		{
			Integer startPc = (Integer)history.pop();
			System.out.print(startPc + " ");
		}
		System.out.println();
	}

	/**
	 * This builds the initial summary: '0' for the return value, then one '0' for each reference
	 * parameter in local-variable-table order. Each parameter slot gets a ".var<slot>" root.
	 */
	private StringBuffer addLocalVarRoots(Method method, HashMap rts)
	{
		// Add method parameters to local local variable table
		LocalVarTableAttr la = method.code.lvar;

		// If there are no local variables no parameters exist
		// => no reference data to be tracked
		if (la == null)
		{
			// Assume that 'this' does not escape 
			return new StringBuffer("0");
		}

		int parmLimit = method.code.lvar.parmLimit;

		if (Main.debug)
		{
			System.out.println("parmLimit: " + parmLimit);
		}

		// Summary string, return value in position 0
		StringBuffer sb = new StringBuffer("0");

		Enumeration e = la.vars.elements();
		while (e.hasMoreElements())
		{
			LocalVarEntry ent = (LocalVarEntry)e.nextElement();

			// Only slots below parmLimit are parameters; later locals get roots when they are
			// stored.
			if ((ent.slot < parmLimit))
			{
				String name = ".var" + Integer.toString(ent.slot);

				if (Main.debug)
				{
					System.out.println("addLocalVarRoots: " + ent.slot + " : " + ent.sig.uniq);
				}

				if ((!ent.sig.uniq.startsWith("L")) &&
					(!ent.sig.uniq.startsWith("[")))
				{
					// Not a reference
					rts.put(name,new Integer(NON_REFERENCE));
				}
				else
				{
					ObjectRepresentation rootObj = new ObjectRepresentation(ObjectRepresentation.EXTERNAL);
					rootObj.refCount = 1;
					// Parameter roots start with one reference, which stands for the caller's
					// copy.
					sb.append('0');

					rts.put(name,rootObj);
				}
			}
		}
	
		return sb;
	}

	/** Combine local roots of table2 into table1.
	    If a reference in table1 is a non-reference in table2,
	    the non-reference is taken over. If both are references,
	    escaping in table2 makes table1's object escape, otherwise
	    the larger reference count is kept.
	    Entries only present in table2 are added to table1.
	**/
	private void combineRoots(HashMap root1, HashMap root2)
	{
		// Combine local roots1
		Iterator it = root1.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String)it.next();
			Object o = root1.get(key);

			// Skip non-references
			if (!(o instanceof ObjectRepresentation))
	    		    continue;

			// Get reference from table 2
			Object o2 = root2.get(key);

			if (o2 == null)
			{
				continue;
			}

			// Non-reference
			if (o2 instanceof Integer)
			{

			// Place non-reference in table 1
			root1.put(key,o2);
			}
			else
			{
			// Both are references: merge

			ObjectRepresentation or1 = (ObjectRepresentation)o;
			ObjectRepresentation or2 = (ObjectRepresentation)o2;

			// If the second one escapes, so does the first
			if ((or2.status == ObjectRepresentation.ESCAPE))
			    or1.status = ObjectRepresentation.ESCAPE;
			else
			    or1.refCount =
                                or1.refCount>or2.refCount ? or1.refCount : or2.refCount;

			}
		}

		// Combine local roots2 with 1 that do not yet exist in 1
		Iterator it1 = root2.keySet().iterator();
		while (it1.hasNext())
		{
			String key = (String)it1.next();
			// Keys only in the second table are added with its values, not copies.
			if (root1.get(key) == null)
				root1.put(key,root2.get(key));
		}

	}

	private Object getLocalVar(int level)
	{
		String name = ".var" + Integer.toString(level);
		return localroots.get(name);
		
	}


	private void setLocalVar(int level, Object ref)
	{
		String name = ".var" + Integer.toString(level);
		localroots.put(name,ref);
		
	}

	// This function counts the number of reference type
	// parameters up to the local variable slot
	// passed to it
	private int countRefTypeArgs(HashMap rts, int slot)
	{
		// For this, int and String in slots 0, 1 and 2, a call with slot 2 returns 1. That makes
		// the String position 2 in summary "000", or letter 'B'.
		int argctr = 0;

		// Count both traced and untraced references
		for (int i=0;i<slot;i++)
		{
			String name = ".var" + Integer.toString(i);
			Object localobj = rts.get(name);
			if (localobj != null)
			{
				if (localobj instanceof ObjectRepresentation)
				{
					argctr++;
				}
				else
				{
					Integer intv = (Integer)localobj;

					if (intv.intValue() == REFERENCE)
						argctr++;
				}
			}
		}

		return argctr;
	}

	/**
	 * Flags are only ever set to '1' here, so escapes found on any return path accumulate.
	 * Non-reference and ANY slots are left alone.
	 */
	private void updateSummary(Method method, StringBuffer summary, HashMap rts)
	{
		LocalVarTableAttr la = method.code.lvar;

		// If there are no local variables no parameters exist
		if (la == null)
		{
			return;
		}

		int parmLimit = method.code.lvar.parmLimit;

		Enumeration e = la.vars.elements();
		while (e.hasMoreElements())
		{
			LocalVarEntry ent = (LocalVarEntry)e.nextElement();

			if ((ent.slot < parmLimit))
			{
				String name = ".var" + Integer.toString(ent.slot);
				Object o = rts.get(name);

				boolean escapes = false;

				if (o instanceof ObjectRepresentation)
				{
					ObjectRepresentation or = (ObjectRepresentation)o;

					escapes = (or.status == ObjectRepresentation.ESCAPE);
				}
				else
				{
					Integer i = (Integer)o;

					// Non-reference and unknown
					// types => don't count
					if ((i.intValue() == NON_REFERENCE) ||
						(i.intValue() == ANY))
					{
						continue;
					}

					// Untraced reference => escapes
					escapes = true;
				}

				// Position argctr+1 skips the return-value character at index 0.
				if (escapes)
				{
				
					// Count how many reference parameters
					// have preceded this entry
					int argctr = countRefTypeArgs(rts,ent.absSlot);

					// Indicate parameter escapes globally
					summary.setCharAt(argctr+1,'1');

				}
			}

			
		}
	}

	// This function checks if one of our parameters was
	// returned from the function and updates 'summary' accordingly
	private void checkParameterReturn(Object o, Method method, StringBuffer summary, HashMap rts)
	{
		LocalVarTableAttr la = method.code.lvar;

		// If there are no local variables no parameters exist
		if (la == null)
		{
			return;
		}

		int parmLimit = method.code.lvar.parmLimit;

		// Index of the returned parameter found on an earlier path
		int retValIdx = -1;

		if ((summary.charAt(0) >= 'A') && (summary.charAt(0) != 'X'))
			retValIdx = (summary.charAt(0) - 'A');


		Enumeration e = la.vars.elements();
		while (e.hasMoreElements())
		{
			LocalVarEntry ent = (LocalVarEntry)e.nextElement();

			if ((ent.slot < parmLimit))
			{
				String name = ".var" + Integer.toString(ent.slot);
				Object localobj = rts.get(name);

				// Check if we found a parameter reference

				if ((o == localobj) && (summary.charAt(0) == '0'))
				{
					// A letter is recorded only while the return character is still '0', so the
					// first returned parameter found wins.
					int argctr = countRefTypeArgs(rts,ent.slot);

					char sum = (char)('A'+argctr);
					summary.setCharAt(0,sum);
					return;
				}
				else
				if ((localobj instanceof ObjectRepresentation) &&
					((o == localobj) != (countRefTypeArgs(rts,ent.slot) == retValIdx)))
				{
					// This parameter is returned on one path
					// and a different value on another, so the
					// return value and the parameter escape
					summary.setCharAt(0,'1');
					summary.setCharAt(countRefTypeArgs(rts,ent.slot)+1,'1');
				}
			}
		}

		// No parameter returned -> we cannot
		// make a statement about it
		if (summary.charAt(0) == '0')
		{
			// A return path that returned no parameter marks the return as 'X'.
			summary.setCharAt(0,'X');
		}



	}

	// Function used for DEBUG purposes to get a handy display of datastack
	private void dumpStack(Stack datastack)
	{
		System.out.print("Data stack (from stack top) ");
		for (int n = datastack.size()-1;n>=0;n--)
		{
			boolean reference = false;
			boolean traced = false;
			Object o = datastack.elementAt(n);
			if (o instanceof Integer) {
				Integer i = (Integer)o;

			reference = (i.intValue() == REFERENCE);

			} else {
			    traced = true;
			    reference = true;
			}

			if (reference)
			{
				if (traced)
				    System.out.print("TRACED_");
				System.out.print("REFERENCE ");
			}
			else
			{
				System.out.print("NON-REFERENCE ");
			}
		}
		System.out.println();
	}

	private void dumpStackTop(String label, Stack datastack)
	{
		if (Main.debug)
		{
		Object o = datastack.peek();
		System.out.print(label + " : ");
		if (o instanceof Integer)
		{
			Integer i = (Integer)o;
			if (i.intValue() == REFERENCE)
				System.out.print("REFERENCE");
			else
			if (i.intValue() == NON_REFERENCE)
				System.out.print("NON-REFERENCE");
			else
				System.out.print("ANY");
		}
		else
		{
			ObjectRepresentation or = (ObjectRepresentation)o;
			String escapes;
			if (or.status == ObjectRepresentation.ESCAPE)
				escapes = "ESCAPE";
			else
				escapes = "NO-ESCAPE";
			System.out.print("REFERENCE, refCount=" + or.refCount + " " + escapes);
		}
		System.out.println();
		}
	}

	// checkStack(stack, ...)
	// Verify that the data stack is in a certain state.
	// Each level from the stack top is checked against the given type;
	// UNKNOWN ends the checks, ANY accepts any type and an ANY value
	// on the stack matches any expected type.

	private void checkStack(Stack datastack, int level1, int level2, int level3, int level4)
					throws AnalyzeException
	{
		// The depth counts non-UNKNOWN levels, so UNKNOWN must only appear after all checked
		// levels. For example, REFERENCE, NON_REFERENCE, UNKNOWN, UNKNOWN needs two entries.
		int p = 0;
		int stackDepth=0;

		if (level1 != UNKNOWN) stackDepth++;
		if (level2 != UNKNOWN) stackDepth++;
		if (level3 != UNKNOWN) stackDepth++;
		if (level4 != UNKNOWN) stackDepth++;

		if (stackDepth > datastack.size())
		{
			error("stack underflow");
			dumpStack(datastack);
			throw new AnalyzeException();
		}

		// Non-constraints only
		if (level1 == UNKNOWN)
			return;

		// Top of stack
		p = datastack.size()-1;

		if (level1 != ANY)
		{
		int reftype;

		Object r = datastack.elementAt(p);

		// A tracked ObjectRepresentation counts as REFERENCE.
		if (r instanceof Integer)
		{
		    Integer intVal = (Integer)r;
		    reftype = intVal.intValue();
		}
		else
		    reftype = REFERENCE;

		if (reftype != ANY)
		{
			if (level1 != reftype)
			{
				error("stack type mismatch on level1: " + level1 + ":" + reftype);
				dumpStack(datastack);
				throw new AnalyzeException();
			}
		}

		}

		p--;
		if (level2 == UNKNOWN)
			return;

		if (level2 != ANY)
		{
		int reftype;
		Object r = datastack.elementAt(p);

		if (r instanceof Integer)
		{
		    Integer intVal = (Integer)r;
		    reftype = intVal.intValue();
		}
		else
		    reftype = REFERENCE;

		if (reftype != ANY)
		{
			if (level2 != reftype)
			{
				error("stack type mismatch on level2: " + level2 + ":" + reftype);
				dumpStack(datastack);
				throw new AnalyzeException();
			}
		}
		}

		p--;
		if (level3 == UNKNOWN)
			return;

		if (level3 != ANY)
		{
		int reftype;
		Object r = datastack.elementAt(p);

		if (r instanceof Integer)
		{
		    Integer intVal = (Integer)r;
		    reftype = intVal.intValue();
		}
		else
		    reftype = REFERENCE;

		if (reftype != ANY)
		{
			if (level3 != reftype)
			{
				error("stack type mismatch on level3: " + level3 + ":" + reftype);
				dumpStack(datastack);
				throw new AnalyzeException();
			}
		}
		}

		p--;
		if (level4 == UNKNOWN)
			return;

		if (level4 != ANY)
		{
		int reftype;
		Object r = datastack.elementAt(p);

		if (r instanceof Integer)
		{
		    Integer intVal = (Integer)r;
		    reftype = intVal.intValue();
		}
		else
		    reftype = REFERENCE;

		if (reftype != ANY)
		{
			if (level4 != reftype)
			{
				error("stack type mismatch on level4: " + level4 + ":" + reftype);
				dumpStack(datastack);
				throw new AnalyzeException();
			}
		}
		}

	}

	/** Removes table entries at a certain location
	    This function is only to be used to force a conditional delete
	    to a certain state
	**/
	private void removeDeleteTableEntriesAtLocation(int pc, 
		ReferenceLocation loc)
	{
		int idx = 0;

		while (idx < deleteTable.size())
		{
			DeleteTableEntry dt = (DeleteTableEntry)deleteTable.elementAt(idx);

			if ((dt.location == pc) &&
				(dt.refloc.equals(loc)))
			{
				// Removal shifts the later elements down, so the same index is checked again.
				deleteTable.removeElementAt(idx);
                                if (Main.debug)
                                    System.out.println("DeleteTableEntry removed at " + pc);
				// Don't increase index
			}
			else
			{
				idx++;
			}
		}
	}

	/**
	 * This records a possible delete at the current pc. On a repeat visit the location is kept
	 * only if this path also frees the object there.
	 */
	private void freeObject(ReferenceLocation loc, ObjectRepresentation r,
	    boolean visited, boolean delete)
	{
		// Escaping objects are never deleted
		if (r.status == ObjectRepresentation.ESCAPE)
		    return;

		int parmLimit = 0;

		if (currentMethod.code.lvar != null)
		    parmLimit = currentMethod.code.lvar.parmLimit;

		if ((loc.type == ReferenceLocation.LOCAL) &&
		    (loc.locallevel < parmLimit))
		{
			// Parameters don't go out of scope in this 
			// analysis
			return;
		}

		DeleteTableEntry entry = new DeleteTableEntry();
		entry.method = currentMethod;
		// The field pc is used, so this must run while pc still names the consuming instruction.
		entry.location = pc;
		entry.refloc = loc;
		entry.rep = r;

		r.removeAllReferences();


		// If the reference counter is zero, the object can
		// be deleted at this location
		if (delete)
		{
			if (!visited)
			{
				// First visit of this instruction
				// => put to delete table
				deleteTable.add(entry);
                        if (Main.debug)
                            System.out.println("DeleteTableEntry inserted at " + pc);

			}
			else
			{
				// Instruction visited before: if this entry
				// is not in the table, the location is not
				// safe on all paths

				if (!deleteTable.contains(entry))
				{
					// On a repeat visit, an entry that was not made on an earlier path means some
					// path reached here without freeing the object, so the location is dropped.
					removeDeleteTableEntriesAtLocation(pc, loc);
				}
			}
		}
		else
		{
			// References are left at this location:
			// remove all entries at it
			removeDeleteTableEntriesAtLocation(pc, loc);
		}

	}

	/**
	 * Only the top entry is popped. loc only describes where the reference was at this
	 * instruction.
	 */
	private void consumeReference(ReferenceLocation loc, Stack datastack, boolean visited)
				throws AnalyzeException
	{
		// Pop top
		Object o = datastack.pop();

		if (o instanceof Integer) {
		    Integer in = (Integer)o;
		    
		    // Sanity 
		    if (in.intValue() == NON_REFERENCE)
		    {
			error("data stack top should be reference (" + Integer.toString(in.intValue()) + ")");
			throw new AnalyzeException();
		    }

		    // Untraced references and ANY are popped without any tracking.
		    return;
		}

		ObjectRepresentation r = (ObjectRepresentation)o;

		r.refCount--;

		// If reference counter falls to zero, object is out
		// of scope
		freeObject(loc, r, visited, r.refCount == 0);

	}

	/**
	 * Locals at or above parmLimit lose one reference each. Parameter slots are kept for the
	 * summary.
	 */
	private void deleteLocalVars(Method meth, boolean insinfo)
	{
		LocalVarTableAttr la = meth.code.lvar;

		int parmLimit = 0;
		if (la != null)
		parmLimit = la.parmLimit;

		Iterator it = localroots.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String)it.next();

			// Slot number follows the ".var" prefix
			int level=0;

			try
			{
				// Keys have the form ".var<slot>", so for example ".var12" gives slot 12.
				level = Integer.parseInt(key.substring(4));
			}
			catch (NumberFormatException ex)
			{
				continue;
			}

			if (level < parmLimit)
			{
				// Parameters don't go out of scope
				continue;
			}

			Object value = localroots.get(key);
			if (value instanceof ObjectRepresentation) {
			    ReferenceLocation rl = new ReferenceLocation();
			    rl.type = ReferenceLocation.LOCAL_IMMEDIATE;
			    rl.locallevel = level;

			    ObjectRepresentation r = (ObjectRepresentation)value;
			    r.refCount--;

                            if (Main.debug)
                                System.out.println("deleteLocalVars: " + key + " " + r.refCount);

			    freeObject(rl, r, insinfo, (r.refCount == 0));
			}
		}
	}
		
	// Locate label
	private int getLabelLocation(Method m, Label l)
	{
		// This returns the vector index of the Label pseudo-instruction, or -1 if there is no such
		// label. It is a linear scan on every jump.
		String label = l.id;
	
		CodeAttr ca = m.code;

		// Get list of instructions
		Vector instructions = ca.insns;

		// Get method length (in instructions)
		int methodLength = instructions.size();

		// Scan for label
		for (int pc=0;pc<methodLength;pc++)
		{
		// Get instruction at current location pointer
		Insn instr = (Insn)instructions.elementAt(pc);

		if (instr instanceof Label)
		{
			if (label.equals(((Label)instr).id))
				return pc;
		}
		}

		return -1;
	}

	private void evaluateALoad(int level, Stack datastack)
			throws AnalyzeException
        {
            Object r = getLocalVar(level);

            if (r == null) {
                error("aload points to an unused/uninitialized location ("+ Integer.toString(level) + ")");
                // An unset slot is reported and loads an untraced reference, and analysis continues.
                r = new Integer(REFERENCE);
            }

            if (r instanceof ObjectRepresentation) {
                ObjectRepresentation or = (ObjectRepresentation)r;
                // Object is now referenced from two locations
                or.refCount++;
            }
            else {
                // Check if we're to load a NON-REFERENCE
                Integer ir = (Integer)r;
                if (ir.intValue() == NON_REFERENCE) {
                    error("aload was used to load a non-referemce");
                    dumpStack(datastack);
                    throw new AnalyzeException();
                }
            }
            datastack.push(r);
        }

        private void evaluateXStore(int level, Stack datastack, boolean insinfo) {
            // Previous value of the local variable
            Object r = getLocalVar(level);

            if (Main.debug)
            {
                System.out.println("evaluateXStore: " + level + " ref: " + r);
                if ((r != null) && (r instanceof ObjectRepresentation)) {
                    dumpObjectRepresentation((ObjectRepresentation)r);
                }
            }

            // Overwriting a traced reference drops one count and may free the old object at this
            // location.
            if ((r != null) && (r instanceof ObjectRepresentation)) {
                // Reference is overwritten
                ReferenceLocation rl = new ReferenceLocation();
                rl.type = ReferenceLocation.LOCAL;
                rl.locallevel = level;

                ObjectRepresentation or = (ObjectRepresentation)r;
                or.refCount--;

                // Check if the reference pointed to by variable is out of scope
                freeObject(rl, or, insinfo, or.refCount == 0);
            }
            
            // The stored value is taken as is: a tracked object keeps its count, which is passed
            // from the stack to the slot.
            Object o = datastack.pop();
            setLocalVar(level,o);
        }

        private void evaluatePop(Stack datastack, boolean insinfo) throws AnalyzeException {

            // Check top
            checkStack(datastack, ANY, UNKNOWN, UNKNOWN, UNKNOWN);

            // Only tracked objects need release bookkeeping. Anything else is simply discarded.
            Object o = datastack.peek();
            if (o instanceof ObjectRepresentation) {

                ReferenceLocation rl = new ReferenceLocation();
                rl.type = ReferenceLocation.STACK;
                rl.stacklevel = 0;
                consumeReference(rl, datastack, insinfo);
            }
            else
                datastack.pop();
        }

	

	private int findMemberVariable(String classname, String varname)
	{
		// To find out if a variable is a reference simply
		// load the Java class and look up the public field
		Class c=null;
		Field f = null;

		try
		{
			System.out.println("Loading class: " + classname);
			c = Class.forName(classname);
		}
		catch (ClassNotFoundException ex)
		{
			return ERROR_REFERENCE;
		
		}

		try
		{
			System.out.println("Getting field: " + varname);
			f = c.getField(varname);
		}
		catch (NoSuchFieldException ex)
		{
			return ERROR_REFERENCE;
		}

		// Check if the variable is a primitive type
		Class fieldtype = f.getType();
		if (fieldtype.isPrimitive())
			return NON_REFERENCE;
		else
			return REFERENCE;

	}

	// Change class/name to class.name
	private String convertClassName(String classname)
	{
		return classname.replace('/','.');
	}

	// Returns for each parameter whether it is a REFERENCE or NON_REFERENCE
	private int[] getMethodFields(String classname, String method, String sig)
	{
		// This uses two passes: the first counts the parameters to size the array, and the second
		// classifies them. For example, "(I[JLjava/lang/String;)V" gives NON_REFERENCE, REFERENCE,
		// REFERENCE.
		int pos;

		// Check if we got the beginning and end of our 
		// parameter list
	
		if (sig.charAt(0) != '(')	
		{
			return null;
		}

		// Locate end of parameter list
		if ((pos = sig.indexOf(')')) < 0)
		{
			return null;
		}

		// Cut out parameter list
		String parms = sig.substring(1,pos);


		// Count the parameters
		int parmctr=0;

		pos = 0;
		while(pos < parms.length())
		{
			// Check if we got an array as argument
			for (;parms.charAt(pos)=='[';pos++);

			// Look for next parameter
			if (parms.charAt(pos)=='L')
			{
				// Find associated semicolon
				pos = parms.indexOf(';',pos);
				if (pos < 0)
				{
					return null;
				}

				pos++;
			}
			else
				pos++;

			parmctr++;

		}

		int[] result = new int[parmctr];

		// Retrieve all parameters
		pos = 0;
		parmctr = 0;
		boolean array=false;
		while(pos < parms.length())
		{
			// Check if we got an array as argument
			if (parms.charAt(pos)=='[')
			{
				for (;parms.charAt(pos)== '[';pos++);
				array=true;
			}
			else 
				array=false;
				
			// Look for next parameter
			if (parms.charAt(pos)=='L')
			{
				// Find associated semicolon
				pos = parms.indexOf(';',pos) + 1;
				result[parmctr]=REFERENCE;
			}
			else
			{
				// An array of primitives is still a reference.
				result[parmctr] = array ? REFERENCE : NON_REFERENCE;
				pos++;
			}

			parmctr++;

		}

		return result;
	}

	// Interpret method return type:
	// REFERENCE, NON_REFERENCE or VOID (ERROR_REFERENCE on a malformed signature)
	private int getMethodReturnValue(String sig)
	{
		int pos;
		if ((pos = sig.indexOf(')')) < 0)
		{
			return ERROR_REFERENCE;
		}

		// The first character after ')' decides the type: "()V" gives VOID, and "()[I" gives
		// REFERENCE.
		char c = sig.charAt(pos+1);

		if (c == '[')
			return REFERENCE;

		if (c == 'L')
			return REFERENCE;

		if (c == 'V')
			return VOID;

		return NON_REFERENCE;
	}

	// Clone local roots
	private HashMap cloneHashMap(HashMap map)
	{
		// Values are copied so that a queued path cannot change the roots of the current path.
		HashMap newmap = new HashMap();

		Iterator it = map.keySet().iterator();

		while (it.hasNext())
		{	
			Object key = it.next();
			Object value = map.get(key);

			if (value instanceof ObjectRepresentation)
				value = cloneObjectRepresentation((ObjectRepresentation)value);
			else
				value = cloneInteger((Integer)value);

			newmap.put(key,value);
		}

		return newmap;
	}

	// Clone data stack: an object that only the stack holds is copied, once however often it is
	// on the stack. An object in the local table stays shared, since combineRoots merges the
	// queued copy of the table into the live one, which keeps the live objects.
	private Stack cloneStack(Stack datastack)
	{
		Stack newstack = new Stack();
		HashMap copies = new HashMap();

		Enumeration e = datastack.elements();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if ((o instanceof ObjectRepresentation) && !localroots.containsValue(o))
			{
				if (!copies.containsKey(o))
					copies.put(o, cloneObjectRepresentation((ObjectRepresentation)o));
				o = copies.get(o);
			}
			newstack.push(o);
		}

		return newstack;
	}

	// Clone Integer
	private Integer cloneInteger(Integer i)
	{
		return new Integer(i.intValue());
	}
		
	// Clone objectrepresentation
	private ObjectRepresentation cloneObjectRepresentation(ObjectRepresentation o)
	{
		// Shallow clone
		ObjectRepresentation newobj = o.cloneObject();

		// Replace Integer entries of the pointsTo list with copies
		Enumeration e = o.pointsTo.elements();
		while (e.hasMoreElements())
		{
			Object pt = e.nextElement();
			if (pt instanceof ObjectRepresentation)
			{
				cloneObjectRepresentation((ObjectRepresentation)pt);
			}
			else
			{
				// Replace Integer
				Integer newint = cloneInteger((Integer)pt);
				newobj.pointsTo.remove(pt);
				newobj.pointsTo.add(newint);
			}
		}			

		return newobj;
	}


	/**
	* Resolves the summary of a method: first the class itself,
	* then its direct superclass. Unresolved methods are recorded
	* in the unknown list.
	**/

	private String resolveMethodSummary(
		String clazz,
		String method,
		String sig,
		Method methRef)
	{
		// Only the direct superclass is tried, not the rest of the hierarchy.
		String summary = getMethodSummary(clazz, method, sig);
		if (summary == null) {
		    // Try super class
		    ClassInfo ci = (ClassInfo)Main.classInfo.get(clazz);
		    if ((ci != null) && (ci.super_class != null))
		        summary = getMethodSummary(ci.super_class, method, sig);
                }

		if (summary == null) {
		    // Unresolved methods are recorded so their callers can be told they used the
		    // all-escape assumption.
		    putUnknownList(clazz, method, sig, methRef);
                }

		return summary;
	}

	/**
	* resolveInterfaceSummary
	*
	* A) Try straight method name
	* B) Use the summary of the first known class that implements
	*    the interface and has one
	**/
	private String resolveInterfaceSummary(
		String ifc,
		String method,
		String sig,
		Method methRef)
	{
		String summary = getMethodSummary(ifc, method, sig);
		if (summary == null) {
		    // Scan through the class table and check entries that
		    // implement ifc
	  	    Iterator i = Main.classInfo.keySet().iterator();
            while (i.hasNext()) {
                String clazz = (String)i.next();
                ClassInfo ci = (ClassInfo)Main.classInfo.get(clazz);
                if (ci.interfaces != null) {
                    Enumeration e = ci.interfaces.elements();
                    while (e.hasMoreElements()) {
                        String classIfc = (String)e.nextElement();
                        if (classIfc.equals(ifc)) {
                            // The first implementing class with a summary is used, in the
                            // iteration order of Main.classInfo.
                            summary = getMethodSummary(clazz, method, sig);
			    if (summary != null)
				return summary;
                        }
                    }
                }

            }
            }

        if (summary == null) {
            putUnknownList(ifc, method, sig, methRef);
        }

        return summary;
	}

	/**
	* getMethodSummary
	* Looks up the summary in the include list first, then in the
	* summaries of this analysis
	**/

	private String getMethodSummary(String classname, String meth, String sig)
	{
		String key = classname + ":" + meth + sig;

        	// Include summaries take priority over summaries produced by this analysis.
        	String summary = (String)Main.includeSummary.get(key);

        if (summary == null) {
            if (Main.methodSummary != null)
                summary = (String)Main.methodSummary.get(key);
	}
	return summary;
	}

	/**
	* putUnknownList(classname, method, sig)
	*
	* Records a method without a known summary
	**/

	private void putUnknownList(
		String classname,
		String meth,
		String sig,
		Method methref)
	{
		// Save to unknown summary list
		if (Main.unknownSummary == null)
			return;

		String key = classname + ":" + meth + sig;

		// "X" means escape wildcard: the stored value is the single wildcard, with no
		// per-argument positions.
		Main.unknownSummary.put(key,"X");
	}

	
	// Dump ObjectRepresentation header
	private void dumpObjectRepresentation(ObjectRepresentation o)
	{
		if (o.status == ObjectRepresentation.ESCAPE)
			System.out.print("ESCAPE");
		else
			System.out.print("NO ESCAPE");
		System.out.print(" refCount: " + o.refCount);
		if (o.meth != null) {
		    System.out.print(" Method: " + o.meth.name.uniq);
                }
		System.out.print(" offset: " + o.creationPC);
		System.out.println();
	}


	/** Counts a visit of a program location in the visitation table
	 *
	 *  Returns:
	 *   True if the location was visited before
	 *   False on the first visit
	 */
	private boolean isVisited(HashMap branchMap, Integer pcKey)
	{
        // The first call stores 0 and returns false, and the second stores 1 and returns true. A
        // location therefore counts as visited from its second arrival under the same map.
        Integer flag = (Integer)branchMap.get(pcKey);
        int newvalue = (flag == null) ? 0 : flag.intValue()+1;
        branchMap.put(pcKey, new Integer(newvalue));
        if (Main.debug) {
            System.out.println("isVisited: PC: " + pcKey + " newvalue: " +
                newvalue);
        }
        return (newvalue >= 1);

	}

    private void printWorkStack(Stack workStack, HashMap branchMap) {

        if (Main.debug) {
            
            // Each queued state takes five entries, with the pc four below the branch map.
            for (int i = workStack.size()-1;i >= 0;i-=5) {
                Integer loc = (Integer)workStack.elementAt(i-4);
                Integer v = (Integer)branchMap.get(loc);
                System.out.println("Target: " + loc + " v: " + v);
            }
        }
        
    }

	  
}
