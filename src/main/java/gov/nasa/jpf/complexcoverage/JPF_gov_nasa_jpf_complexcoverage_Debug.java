package gov.nasa.jpf.complexcoverage;

import gov.nasa.jpf.Config;
import gov.nasa.jpf.JPF;
import gov.nasa.jpf.JPFException;
import gov.nasa.jpf.JPFListener;
import gov.nasa.jpf.complexcoverage.choice.SymbolicChoiceGenerator;
import gov.nasa.jpf.complexcoverage.choice.TaggedBooleanChoiceGenerator;
import gov.nasa.jpf.complexcoverage.choice.TaggedDoubleChoiceFromSet;
import gov.nasa.jpf.complexcoverage.choice.TaggedIntChoiceGenerator;
import gov.nasa.jpf.jvm.ChoiceGenerator;
import gov.nasa.jpf.jvm.MJIEnv;
import gov.nasa.jpf.jvm.SystemState;
import gov.nasa.jpf.jvm.ThreadInfo;
import gov.nasa.jpf.symbc.numeric.SymbolicInteger;
import gov.nasa.jpf.symbc.numeric.SymbolicReal;
import gov.nasa.jpf.util.ObjArray;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Native peer for Debug. The get value operations create choice generators
 * (concrete, symbolic, or replayed from a test case), and the store operations
 * save the current trace of choice generators as a test case.
 *
 */
public class JPF_gov_nasa_jpf_complexcoverage_Debug {
	
  /**
   * Set before any other init step, so a failure inside init is not retried on the next native
   * call.
   */
  private static boolean initialized = false;
  /* The testcase being processed */
  private static TestCase testCase = null;

  /* Listeners notified of stored traces and finished test cases. */
  private static LinkedList<DebugListener> listeners = null;
  
  /* Traces already found */
  private static Set<String> tracesFound;
  /* Files that have been written to during this run. */
  private static Set<String> filesWritten;
	
  /** Initialize the DebugListeners from the config file.
   *  Instances of Testcase are also initialized here.
   */
  private static void init(MJIEnv env) {
    try {
      initialized = true;
      Config conf = env.getVM().getConfig();
      Class argTypes[] = {Config.class, JPF.class};
      Object args[]    = {conf, env.getJPF() };
      
      // Expected as "testcase=<suite file>,<test index>". When present, every get call replays
      // values from that test instead of exploring.
      String[] configString = conf.getStringArray("testcase");
      if (configString != null){
    	  testCase = new TestCase(configString[0], Integer.parseInt(configString[1]));
      }
      
      // Listener constructors are looked up with the (Config, JPF) signature from argTypes and
      // args.
      ObjArray<JPFListener> jpfListeners = 
        conf.getInstances("jpf.listener", JPFListener.class, argTypes, args);
      
      // The list may already exist because addDebugListener can run before the first native call,
      // so it is kept rather than replaced.
      if (listeners == null){
    	  listeners = new LinkedList<DebugListener>();
      }

      if(jpfListeners != null ){
        for( JPFListener l : jpfListeners ){
          if(l instanceof DebugListener){
            listeners.add((DebugListener)l);
          }
        }
      }
      
      // The sets are reset on each init, so duplicate suppression and append decisions are per
      // run.
      tracesFound = new HashSet<String>();
      filesWritten = new HashSet<String>();

    } catch(Throwable t){
      throw new JPFException("Error initializing native peer Debug." + t.toString());
    }
  }
  
  public static void setTestCase(TestCase t) {
	  testCase = t;
  }
  
  public static void addDebugListener(DebugListener dl) {
	  if (listeners == null) {
		  listeners = new LinkedList<DebugListener>();
	  }
	  listeners.add(dl);
  }

  private static void notifyTestCaseFinished(JPF jpf) {
	  for (DebugListener l : listeners) {
		  l.testCaseFinished(jpf, testCase);
	  }
  }
  
  /**
   * Two-phase native call. The first execution registers a choice generator and re-executes the
   * call. The re-execution, seen as isFirstStepInsn, returns the value the generator picked.
   */
  public static int getInteger(MJIEnv env, int clsObjRef, int min, int max,
      int stringRef) {
    if (!initialized) {
      init(env);
    }

    ChoiceGenerator cg;
    ThreadInfo ti = env.getVM().getCurrentThread();
    SystemState ss = env.getVM().getSystemState();

    String input = env.getStringObject(stringRef);
    
    if (!ti.isFirstStepInsn()) {
    	
 	   // Fires on every such call with the current test case, not once per test.
 	   if (testCase != null && !testCase.hasNextValue(input)) {
		   notifyTestCaseFinished(env.getJPF());
	   }

      // Replay uses a single-value generator holding the recorded value, so no branching happens
      // for this tag.
      if (testCase != null && testCase.hasNextValue(input)) {
    	  cg = new TaggedIntChoiceGenerator(Integer.parseInt(testCase.getNextValue(input)), input);
      } else {
    	  cg = new TaggedIntChoiceGenerator(min, max, input);
      }
    	  
      ss.setNextChoiceGenerator(cg);
      // The value returned here is discarded; only the re-execution's result reaches the program.
      env.repeatInvocation(); // this returns 0 for this choice generator
      return 0;
    } else { // this is what really returns
      cg = ss.getChoiceGenerator();
      assert (cg != null && cg instanceof TaggedIntChoiceGenerator) : "expected IntChoiceGenerator, got: " + cg;
      return ((Integer) cg.getNextChoice()).intValue();
    }
  }

  public static boolean getBoolean(MJIEnv env, int clsObjRef, int stringRef) {
    if (!initialized) {
      init(env);
    }
    ChoiceGenerator cg;
    ThreadInfo ti = env.getVM().getCurrentThread();
    SystemState ss = env.getVM().getSystemState();

    String input = env.getStringObject(stringRef);

    if (!ti.isFirstStepInsn()) {
 	   if (testCase != null && !testCase.hasNextValue(input)) {
		   notifyTestCaseFinished(env.getJPF());
	   }
      if (testCase != null && testCase.hasNextValue(input)) {
    	  cg = new TaggedBooleanChoiceGenerator(input, Boolean.parseBoolean(testCase.getNextValue(input)));
      } else {
    	  cg = new TaggedBooleanChoiceGenerator(input);
      }
      
      ss.setNextChoiceGenerator(cg);
      env.repeatInvocation(); // the value returned here does not matter
      return true;
    } else { // this is what really returns
      cg = ss.getChoiceGenerator();
      assert (cg != null && cg instanceof TaggedBooleanChoiceGenerator) : "expected BooleanChoiceGenerator, got: " + cg;
      // now return - the ChoiceGenerator knows about their current state
      return ((Integer) cg.getNextChoice()).intValue() != 0;
    }
  }

  
  public static Double getDoubleFromSet(MJIEnv env, int clsObjRef,
      int choiceSetRef, int stringRef) {
	  
	if (!initialized) {
	  init(env);
	}
    
	ChoiceGenerator cg;
    ThreadInfo ti = env.getVM().getCurrentThread();
    SystemState ss = env.getVM().getSystemState();
    String input = env.getStringObject(stringRef);
	// Read before the branch, but ignored when a recorded value is replayed.
	double[] vals = env.getDoubleArrayObject(choiceSetRef);

	if (!ti.isFirstStepInsn()) {
 	   if (testCase != null && !testCase.hasNextValue(input)) {
		   notifyTestCaseFinished(env.getJPF());
	   }

      if (testCase != null && testCase.hasNextValue(input)) {
    	  cg = new TaggedDoubleChoiceFromSet(new double[]{Double.valueOf(testCase.getNextValue(input))}, input);
      } else {
    	  cg = new TaggedDoubleChoiceFromSet(vals, input);
      }
      
      ss.setNextChoiceGenerator(cg);
      
      env.repeatInvocation(); // this returns 0 for this choice generator
      return 0.0;
    } else { // this is what really returns
      cg = ss.getChoiceGenerator();
      assert (cg != null && cg instanceof TaggedDoubleChoiceFromSet) : "expected TaggedDoubleChoiceFromSetGenerator, got: " + cg;
      // now return - the ChoiceGenerator knows about their current state
      return (Double) cg.getNextChoice();

    } 
	
  }
  
  public static boolean getSymbolicBoolean(MJIEnv env, int clsObjRef, int stringRef) {
    if (!initialized) {
    	init(env);
    }
    ChoiceGenerator cg;
    ThreadInfo ti = env.getVM().getCurrentThread();
    SystemState ss = env.getVM().getSystemState();

    String input = env.getStringObject(stringRef);

    if (!ti.isFirstStepInsn()) {
 	   if (testCase != null && !testCase.hasNextValue(input)) {
		   notifyTestCaseFinished(env.getJPF());
	   }
      if (testCase != null && testCase.hasNextValue(input)) {
    	  cg = new TaggedBooleanChoiceGenerator(input, Boolean.parseBoolean(testCase.getNextValue(input)));
      } else {
	      // The boolean is modelled as an integer in [0, 1].
	      SymbolicInteger newSymBoolVar = new SymbolicInteger(input, 0, 1);   // symbolic var is an integer 0 -> false, 1 -> true
	
	      cg = new SymbolicChoiceGenerator(newSymBoolVar, Boolean.class);
      }
      
      ss.setNextChoiceGenerator(cg);
      env.repeatInvocation(); // the value returned here does not matter
      return false;
    } else { // this is what really returns
      cg = ss.getChoiceGenerator();
      assert (cg != null && (cg instanceof TaggedBooleanChoiceGenerator || cg instanceof SymbolicChoiceGenerator)) : "expected SymbolicChoiceGenerator or NamedBooleanChoiceGenerator, got: " + cg; 
      
      // A tagged generator here can only come from replay. Otherwise the call is symbolic and the
      // concrete return is a placeholder.
      if (testCase != null && cg instanceof TaggedBooleanChoiceGenerator) {
    	  return ((Integer) cg.getNextChoice()).intValue() != 0;  
      }
      
      // Symbolic execution reads the value from this attribute, not from the concrete return.
      env.setReturnAttribute(((SymbolicChoiceGenerator)cg).getSymVar());  // the symbolic variable is passed as the return attribute
      return false;   // the concrete value should not matter
    }
  }
	 
  public static int getSymbolicInteger(MJIEnv env, int clsObjRef, int min, int max, int stringRef) {
    if (!initialized) {
     	init(env);
    }
    ChoiceGenerator cg;
    ThreadInfo ti = env.getVM().getCurrentThread();
    SystemState ss = env.getVM().getSystemState();

    String input = env.getStringObject(stringRef);
    
    if (!ti.isFirstStepInsn()) {
  	   if (testCase != null && !testCase.hasNextValue(input)) {
		   notifyTestCaseFinished(env.getJPF());
	   }

       if (testCase != null && testCase.hasNextValue(input)) {
       	  cg = new TaggedIntChoiceGenerator(Integer.parseInt(testCase.getNextValue(input)), input);
       } else {

	      SymbolicInteger newSymIntVar = new SymbolicInteger(input, min, max);
	
	      cg = new SymbolicChoiceGenerator(newSymIntVar, Integer.class);
       }
      
      ss.setNextChoiceGenerator(cg);
      env.repeatInvocation();
      return 42; // should not matter what is returned here
    } else { // this is what really returns
      cg = ss.getChoiceGenerator();
      assert (cg != null && (cg instanceof TaggedIntChoiceGenerator || cg instanceof SymbolicChoiceGenerator)) : "expected SymbolicChoiceGenerator or NamedIntChoiceGenerator, got: " + cg;

      if (testCase != null && cg instanceof TaggedIntChoiceGenerator) {
    	  return ((Integer) cg.getNextChoice()).intValue();  
      }

      env.setReturnAttribute(((SymbolicChoiceGenerator)cg).getSymVar());  // the symbolic variable is passed as the return attribute
      return 42; 
    }
  }
  
  
  public static double getSymbolicReal(MJIEnv env, int clsObjRef, double min, double max, int stringRef) {
    if (!initialized) {
     	init(env);
    }
    ChoiceGenerator cg;
    ThreadInfo ti = env.getVM().getCurrentThread();
    SystemState ss = env.getVM().getSystemState();

    String input = env.getStringObject(stringRef);
    
    if (!ti.isFirstStepInsn()) {
  	   if (testCase != null && !testCase.hasNextValue(input)) {
		   notifyTestCaseFinished(env.getJPF());
	   }

       if (testCase != null && testCase.hasNextValue(input)) {
           cg = new TaggedDoubleChoiceFromSet(new double[] {Double.valueOf(testCase.getNextValue(input))} , input);
       } else {

	      SymbolicReal newSymRealVar = new SymbolicReal(input, min, max);
	
	      cg = new SymbolicChoiceGenerator(newSymRealVar, Double.class);
       }
      
      ss.setNextChoiceGenerator(cg);
      env.repeatInvocation();
      return 42; // should not matter what is returned here
    } else { // this is what really returns
      cg = ss.getChoiceGenerator();
      assert (cg != null && (cg instanceof TaggedDoubleChoiceFromSet || cg instanceof SymbolicChoiceGenerator)) : "expected SymbolicChoiceGenerator or TaggedDoubleChoiceFromSet, got: " + cg;

      if (testCase != null && cg instanceof TaggedDoubleChoiceFromSet) {
    	  return ((Double) cg.getNextChoice()).doubleValue();  
      }

      env.setReturnAttribute(((SymbolicChoiceGenerator)cg).getSymVar());  // the symbolic variable is passed as the return attribute
      return 42; 
    }
  }
  
  /**
   * Writes the trace using the desired strings if the
   * condition is true.
   * @param env
   * @param clsObjRef
   * @param condition = Whether the trace should be generated
   * @param fileStringRef = Output file name
   * @param commentStringRef = Comment to be displayed.
   */
  public static void storeTraceIf(MJIEnv env, int clsObjRef, boolean condition,
		  int fileStringRef, int commentStringRef) {
	  
	    if (!initialized) {
	    	init(env);
	    }
	    
	  	if (condition) {
	  		SystemState ss = env.getVM().getSystemState();
	      
	  		String fileName = env.getStringObject(fileStringRef);
	  		String comment = env.getStringObject(commentStringRef);
	 
	  	    // Listeners are told about every stored trace, including during replay. Only
	  	    // exploration (no test case) writes files.
	  	    for (DebugListener l : listeners) {
	  	    	l.traceStored(fileName, comment);
	  	    }
	
	      if (testCase == null) {
			  LinkedList<ChoiceGenerator> traceList =
		      new LinkedList<ChoiceGenerator>();
			  ChoiceGenerator cg = ss.getChoiceGenerator();
			  // Walks from the current generator back to the root. addFirst leaves the trace
			  // oldest-first, the order replay consumes values in.
			  while (cg != null) {
				  traceList.addFirst(cg);
				  cg = cg.getPreviousChoiceGenerator();
				  }
			  ChoiceGenerator[] trace = new ChoiceGenerator[traceList.size()];
			  trace = traceList.toArray(trace);
			  
			  //Only writes a test case if it is the first to reach this position
			  String pos = env.getVM().getLastInstruction().getFilePos();
			  // Keyed by the last instruction's source position. The first trace to reach a
			  // position wins, and later ones are dropped even if shorter.
			  if (!tracesFound.contains(pos)) {
				// If the file was already written in this run, append
				if (filesWritten.contains(fileName)) {
					TestSuite.writeTestCaseToSuite(fileName, comment, trace, true);
				} else {
					TestSuite.writeTestCaseToSuite(fileName, comment, trace, false);
					filesWritten.add(fileName);
				}
				tracesFound.add(pos);
			  }
	      }
	  	}
  }
  
  /** 
   * Writes the trace using the desired strings if
   * the condition is true, but only if a shorter trace hasn't already been found.
   * @param env Used to obtain the system state and the desired fields of the trace.
   * @param condition = Condition which needs to be true for the trace to be saved
   * @param fileStringRef = Output file name
   * @param commentStringRef = Comment to be displayed.
   */
  public static void storeMinimalTraceIf(MJIEnv env, int clsObjRef, boolean condition,
		  int fileStringRef, int commentStringRef) {
	    if (!initialized) {
	    	init(env);
	    }
	    
	  	if (condition) {
	  		SystemState ss = env.getVM().getSystemState();
	      
	  		String fileName = env.getStringObject(fileStringRef);
	  		String comment = env.getStringObject(commentStringRef);
	 
	  	    for (DebugListener l : listeners) {
	  	    	l.traceStored(fileName, comment);
	  	    }
	
	      if (testCase == null) {
			  LinkedList<ChoiceGenerator> traceList =
		      new LinkedList<ChoiceGenerator>();
			  ChoiceGenerator cg = ss.getChoiceGenerator();
			  while (cg != null) {
				  traceList.addFirst(cg);
				  cg = cg.getPreviousChoiceGenerator();
				  }
			  ChoiceGenerator[] trace = new ChoiceGenerator[traceList.size()];
			  trace = traceList.toArray(trace);
			  
			  //Only writes the test case if a shorter one hasn't already been found
			  String pos = env.getVM().getLastInstruction().getFilePos();
			  // Nothing is written here. Kept traces are written by writeTraces.
			  saveWhenShorter(pos, fileName, comment, trace);
	      }
	  	}
  }
  
  /** Writes the saved traces to the appropriate files */
  static void writeTraces() {
	  // Each file is truncated on its first write of the run and appended to after, as in
	  // storeTraceIf. Entry order follows HashMap iteration.
	  for(TraceInfo traceInfo : _traces.values()) {
		  writeTestCaseToSuite(traceInfo._fileName, traceInfo._trace, !filesWritten.add(traceInfo._fileName));
	  }
  }
  
  /** Actually does the writing, to the file or to the terminal if no file name is given */
  private static void writeTestCaseToSuite(String fileName, String trace, boolean appendToFile) {
	  PrintWriter pw = null;
	  try {
	    if (fileName != null && !fileName.equals("")) {
	      pw = new PrintWriter(new FileWriter(fileName, appendToFile));
	    } else {
	      // Autoflushing writer on System.out. It is not closed in finally so standard output
	      // stays usable.
	      pw = new PrintWriter(System.out, true);
	    }
	    pw.println(trace);
	  } catch(Throwable t) {
		  throw new JPFException(t);
	  } finally {
	    if (pw != null && fileName != null && !fileName.equals("")) {
          pw.close();
        }
	  }
  }
  
  /**
   * _traceLen is the number of choice generators in the trace. It is kept apart from the text so
   * lengths can be compared without re-parsing.
   */
  private static class TraceInfo {
  	String _fileName;
  	String _trace;
  	int _traceLen;
  	
  	TraceInfo(String fileName, String trace, int traceLen) {
  		_fileName = fileName;
  		_trace = trace;
  		_traceLen = traceLen;
  	}
  }
  /**
   * Map each position in the source file to the trace which reached it
   * the most efficient way.
   */
  private static Map<String, TraceInfo> _traces = new HashMap<String, TraceInfo>();
  
  /**
   * Saves this trace if it is shorter than other traces for reaching the same position
   * in the code.
   * @param filePos = Filename and line number where this trace reached.
   * @param fileName = Name of the file in which the trace should be written.
   * @param comment = Comment to include in the trace
   * @param trace = the contents of the trace
   */
  private static void saveWhenShorter(String filePos, String fileName, String comment,
		  ChoiceGenerator[] trace) {
	  // Checks if any shorter traces have reached this position in the code
	  TraceInfo oldTraceInfo = _traces.get(filePos);
	  // Only a strictly shorter trace replaces the stored one. With lengths 5 stored and 5 new,
	  // the old one stays; with 3 new, it replaces.
	  if (oldTraceInfo == null || oldTraceInfo._traceLen > trace.length) {
		  // This must be the shortest way the program has reached this line
		  // Stringify the trace
 	      StringWriter sw = new StringWriter();
 	      PrintWriter pw = new PrintWriter(sw);
 	      // Rendered now, while the generators still hold the choices of this path, rather than
 	      // when the traces are written.
 	      TestCase.writeTestCase(pw, comment, trace);
		  _traces.put(filePos, new TraceInfo(fileName, sw.toString(), trace.length));
	  }
  }

}
