/*
 * Reads and writes test cases in a suite text format where each test sits between the begin and
 * end marker lines and every line in between is a variable name, a space, then one value. Reading
 * fills a map from each name to its values in file order. getNextValue consumes them front first,
 * and hasNextValue checks before each take. Writing produces the same format either from such a
 * map or from a trace of choice generators. For symbolic generators, the path conditions are
 * solved before any solution is printed.
 */
package gov.nasa.jpf.complexcoverage;

import gov.nasa.jpf.JPFException;
import gov.nasa.jpf.complexcoverage.choice.SymbolicChoiceGenerator;
import gov.nasa.jpf.complexcoverage.choice.TaggedBooleanChoiceGenerator;
import gov.nasa.jpf.complexcoverage.choice.TaggedDoubleChoiceFromSet;
import gov.nasa.jpf.complexcoverage.choice.TaggedIntChoiceGenerator;
import gov.nasa.jpf.jvm.ChoiceGenerator;
import gov.nasa.jpf.symbc.numeric.PCChoiceGenerator;
import gov.nasa.jpf.symbc.numeric.PathCondition;
import gov.nasa.jpf.symbc.numeric.SymbolicInteger;
import gov.nasa.jpf.symbc.numeric.SymbolicReal;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * Holds a single test case and handles reading 
 * and writing test cases to files.
 *
 */
public class TestCase {
	/**
	 * Markers are matched against whole lines with equals, so any line before beginTest, such as
	 * the comment line the writers emit, is skipped when reading.
	 */
	public final static String beginTest = "/*   Begin test    */";
	public final static String endTest =   "/*   End test    */";


	/**
	 * Each list is a queue per variable name, so every value is used at most once by getNextValue.
	 */
	private HashMap<String,LinkedList<String>> values;
	
	private String suiteFileName;
	private int testCaseNum;
	
	public TestCase(String filename, int testNum){
		try(BufferedReader file = new BufferedReader(new FileReader(filename))){
			
			// testNum is zero-based: with testNum 2 the loop reads two more tests after the first
			// and keeps the third. Past the end of the file readValues returns an empty map, so
			// values ends up empty instead of failing.
			int counter = 0;
			values = readValues(file);
			while(counter != testNum){
				values = readValues(file);
				counter++;
			}
			suiteFileName = filename;
			testCaseNum = testNum;
		}catch(Throwable t){
			throw new JPFException(t);
		}
	}
	
	/**
	 * Constructor used for test cases read from a file and for copies
	 */
	private TestCase(HashMap<String,LinkedList<String>> vals, String filename, int testNum){
		values = vals;
		suiteFileName = filename;
		testCaseNum = testNum;
	}
	
	public String getNextValue(String key){
		try{
		    // A missing key gives a null list and an empty list fails on removeFirst, and both
		    // surface as the JPFException below.
		    return values.get(key).removeFirst();
		}catch(Throwable t){
			throw new JPFException("Exhausted list of values for key : " + key + " " + t);
		}
	}
	
	/**
	 * Returns true if the hashmap
	 * has the key and if there is at least one value left for that key
	 * @param key
	 */
	public boolean hasNextValue(String key){
		if(values.containsKey(key) && values.get(key).size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns a deep copy of the present object
	 */
	public TestCase deepCopy(){
		HashMap<String,LinkedList<String>> newVals = new HashMap<String,LinkedList<String>>();
		Iterator<String> keyIt = this.values.keySet().iterator();
		while(keyIt.hasNext()){
			String key = keyIt.next();
			// The list clone shares the String elements, but each copy has its own list, so
			// consuming values in one TestCase leaves the other untouched.
			newVals.put(key, (LinkedList<String>) this.values.get(key).clone());
		}
		return new TestCase(newVals, suiteFileName, testCaseNum);
	}
	

	
	private static HashMap<String,LinkedList<String>> readValues(BufferedReader file){
		HashMap<String,LinkedList<String>> vals = new HashMap<String,LinkedList<String>>();
		try{
			String line = file.readLine();
			boolean inTest = false;
			// The end marker line is consumed here, so the next call on the same reader starts at
			// the following test.
			while(line != null && !line.equals(endTest)){
				if(line.equals(beginTest)){
					inTest = true;
				} else if (inTest){
					// The split is at the first space, so the value keeps any later spaces. A line
					// inside a test with no space gives -1 here, and substring throws, which is
					// rethrown as JPFException.
					int sep = line.indexOf(" ");
					String key = line.substring(0, sep);
					String val = line.substring(sep + 1);
					if(vals.containsKey(key)){
						vals.get(key).add(val);
					} else {
						LinkedList<String> keyVals = new LinkedList<String>();
						keyVals.add(val);
						vals.put(key, keyVals);
					}
				}
				line = file.readLine();
			}
		}catch(Throwable t){
			throw new JPFException(t);
		}
		return vals;
	}
	
	public static TestCase readSingleTestCase(BufferedReader file, String filename, int testNum){
		//Key : var name, LinkedList : values
		HashMap<String,LinkedList<String>> hashVals = TestCase.readValues(file);
		// An empty map means end of file or a test with no value lines, and both report null.
		if(hashVals.size() > 0){
			return new TestCase(hashVals, filename, testNum);
		} else {
			return null;
		}
	}
	
	/**
	 * Writes the passed test case to the suite in the proper format
	 * @param tc
	 */
	public static void writeTestCase(PrintWriter pw, String comment, TestCase tc){
		try{
			if (comment != null) {
				pw.print("/* ");
				pw.print(comment);
				pw.println(" */");
			}
			pw.println(beginTest);
			// Keys come out in HashMap order, but each key's values keep their order, which is all
			// that per-key queue reading depends on.
			Iterator<String> keyIt = tc.values.keySet().iterator();
			while(keyIt.hasNext()){
				String key = keyIt.next();
				Iterator<String> valIt = tc.values.get(key).iterator();
				while(valIt.hasNext()){
					pw.println(key + " " + valIt.next());
				}
			}
			pw.println(endTest);
			pw.println();
		} catch(Throwable t){
			throw new JPFException(t);
		}
	}

	public static void writeTestCase(PrintWriter pw, String comment, ChoiceGenerator[] trace) {
		try {
			if (comment != null) {
				pw.print("/* ");
				pw.print(comment);
				pw.println(" */");
			}
			pw.println(beginTest);
			
			
			  // Every path condition is solved in a first pass, before the second loop reads any
			  // symbolic solution.
			  for(ChoiceGenerator cg : trace){
				if (cg instanceof PCChoiceGenerator) {
			    	PathCondition pc = ((PCChoiceGenerator) cg).getCurrentPC();
			        if (pc != null) {
			        	pc.solve();
			        }
			    }
			  }
			
			
			
			for (ChoiceGenerator cg : trace) {
				if (cg instanceof TaggedIntChoiceGenerator) {
					pw.println(((TaggedIntChoiceGenerator)cg).getVarName() +
							" " + ((Integer) cg.getNextChoice()).intValue());
				} else if (cg instanceof TaggedBooleanChoiceGenerator) {
					pw.println(((TaggedBooleanChoiceGenerator)cg).getVarName() +
							" " + (((Integer) cg.getNextChoice()).intValue() != 0));
				} else if (cg instanceof TaggedDoubleChoiceFromSet) {	
					pw.println(((TaggedDoubleChoiceFromSet)cg).getVarName() +
							" " + ((Double) cg.getNextChoice()).doubleValue());
				} else if (cg instanceof SymbolicChoiceGenerator) {
					Class type = ((SymbolicChoiceGenerator)cg).getSymVarType();
					
					if (type == Boolean.class)  {
						SymbolicInteger symVar = (SymbolicInteger)((SymbolicChoiceGenerator) cg).getSymVar();
						// The boolean is modelled as an integer 0 or 1, and any nonzero solution
						// prints as true.
						pw.println(symVar.getName() + " " + (symVar.solution() != 0));
					} else if (type == Integer.class) {
						SymbolicInteger symVar = (SymbolicInteger)((SymbolicChoiceGenerator) cg).getSymVar();
						int solution = symVar.solution;
						// An out-of-range solution is replaced by a uniform random value. For
						// example, with min 0 and max 9, nextInt(10) + 0 gives a value from 0 to
						// 9.
						if (solution < symVar._min || solution > symVar._max) {
							Random r = new Random();
							solution = r.nextInt(symVar._max - symVar._min + 1) + symVar._min;
						}
						
						pw.println(symVar.getName() + " " + solution); 
						
					} else if (type == Double.class){
						SymbolicReal symVar = (SymbolicReal)((SymbolicChoiceGenerator) cg).getSymVar();
						double solution = symVar.solution;
						if (solution < symVar._min || solution > symVar._max) {
							Random r = new Random();
							// nextDouble lies in [0, 1), so with min 1.0 and max 3.0 the value
							// falls in [1.0, 3.0).
							solution = r.nextDouble() * (symVar._max - symVar._min) + symVar._min;
						}
						
						pw.println(symVar.getName() + " " + solution);
					} else {
						throw new JPFException("Unsupported symbolic type detected when printing test case: " + type.toString());
					}
				}
			}
			pw.println(endTest);
			pw.println();
		} catch (Throwable t) {
			throw new JPFException(t);
		}
	}

	public static void writeTestCase(String fileName, String comment, ChoiceGenerator[] trace) {
		PrintWriter pw = null;
		try {
			if (fileName != null && !fileName.equals("")) {
				// FileWriter without the append flag truncates the file, so each call leaves only
				// this one test in it.
				pw = new PrintWriter(new FileWriter(fileName));
			} else {
				pw = new PrintWriter(System.out, true);
			}
			
			writeTestCase(pw, comment, trace);
		} catch(Throwable t){
			throw new JPFException(t);
		} finally {
			// The System.out writer is deliberately left open so standard output keeps working.
			if (pw != null && fileName != null && !fileName.equals("")) {
				pw.close();
			}
		}	
	}
}
