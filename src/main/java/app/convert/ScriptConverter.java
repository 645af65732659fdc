/*
 * Loads character pairs from the classpath resource /cfg/ts.tab and uses them to map text one
 * character at a time, in either direction. The private constructor reads the table once and
 * splits it into a forward map and a reverse map. getInstance builds the one shared instance on
 * first use. A character missing from a map passes through unchanged, so the output always has the
 * same length as the input.
 */
package app.convert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptConverter {

	private Map<Character, Character> forwardTable;
	private Map<Character, Character> reverseTable;
	private static ScriptConverter instance;
	
	private ScriptConverter() throws IOException {
		List<Character> table = loadTable();
		forwardTable = new HashMap<Character, Character>();
		reverseTable = new HashMap<Character, Character>();
		
		// the table holds pairs of characters: (forward key, forward value)
		for(int i = 0; i < table.size(); i+=2) {
			forwardTable.put(table.get(i), table.get(i+1));
			// If two pairs share the same second character, the later pair wins in the reverse
			// map: with pairs "ab" and "cb", reverseChar('b') returns 'c'.
			reverseTable.put(table.get(i+1), table.get(i));
		}
	}
	
	public static ScriptConverter getInstance() throws IOException {
		if(instance == null) {
			instance = new ScriptConverter();
		}
		return instance;
	}
	
	private List<Character> readTable(String tabFile, String charset)
			throws IOException{
		List<Character> table = new ArrayList<Character>();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(
				this.getClass().getResourceAsStream(tabFile),charset));
		int data;
		// Every character becomes a table entry, line breaks included, so the pairs must sit back
		// to back with no separators. An empty file gives empty maps, and every character then
		// maps to itself.
		while((data = br.read()) != -1) {
			table.add((char)data);
		}
		br.close();
		return table;
	}

    private List<Character> loadTable() throws IOException {
        List<Character> table = readTable("/cfg/ts.tab","UTF-8");
        // An odd count leaves the last key without a partner; rejecting it here keeps the
        // constructor's table.get(i+1) from running past the end.
        if(table.size() % 2 !=0){
            throw new RuntimeException("The conversion table may be "
                    + "damaged or not exists");
        }
        return table;
    }
	
	public Character reverseChar(char c) {
		if (reverseTable.get(c) == null) {
			return c;
		} else {
			return reverseTable.get(c);
		}
	}

	public String reverseString(String s) {
		char[] array = new char[s.length()];
		for (int i = 0; i < s.length(); i++) {
			array[i] = reverseChar(s.charAt(i));
		}
		return new String(array);
	}

	public Character forwardChar(char c) {
		if( forwardTable.get(c) == null) {
			return c;
		} else {
			return forwardTable.get(c);
		}
	}
	
	public String forwardString(String s) {
		char[] array = new char[s.length()];
		for(int i = 0; i < s.length(); i++) {
			array[i] = forwardChar(s.charAt(i));
		}
		return new String(array);
	}

}
