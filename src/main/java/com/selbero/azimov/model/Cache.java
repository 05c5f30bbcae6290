package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.MathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Cache {

	/**
	 * Gets the content of a file as a String. The file is either identified by filePath
	 * or by an md5 hash of a string.
	 * 
	 * @param context App's Context
	 * @param str File path, or the string whose md5 hash names the file in the app folder
	 * @param isFilename true if str is a full file path
	 * 
	 * @return String contents of the file. "" if the file is empty or str is null. null if the file doesn't exist. 
	 */
	public static String getString(Context context, String str, boolean isFilename){
		
		String result = "";
		
		if(str != null)
		{
			// Get the full file path depending on if we're calling by filename
			// or by hash of the string.
			File myFile;
			if(isFilename){
				myFile= new File(str);
			}else{
				// Files named by hash live directly in the app folder, and the same str always
				// maps to the same file.
				myFile = new File(Model.getAppFolder(context) + MathUtil.md5(str));
			}
			
			if(!myFile.exists())
			{
				// null means the file is missing. "" means str was null or the file was empty.
				return null;
			}
			
			// Read the file's contents in the String result.
			BufferedReader bufferedReader;
			try
			{
				bufferedReader = new BufferedReader(new FileReader(myFile));
				String currentLine;
				try
				{
					currentLine = bufferedReader.readLine();
					while(currentLine != null){
				        // Line terminators are dropped, so multi-line content comes back joined
				        // into one line.
				        result += currentLine;
				        currentLine = bufferedReader.readLine();
					}
				}
				catch (IOException e)
				{
					// A read error returns the lines read so far.
					e.printStackTrace();
				}
				finally
				{
					try
					{
						bufferedReader.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				// Also null when the file exists but cannot be opened for reading.
				return null;
			}
		}
		else
		{
			result = "";
		}
		
		return result;
	}

	/**
	 * Saves the passed String to a file. The file is identified either by filePath
	 * or by the md5 hash of a string.
	 * 
	 * @param context App's Context
	 * @param content String to record in the file.
	 * @param str File path, or the string whose md5 hash names the file in the app folder
	 * @param isFilename true if str is a full file path
	 * 
	 * @return true if the String was saved to the filePath.
	 */
	public static boolean saveString(Context context, String content, String str, boolean isFilename){
		
		boolean result = false;
		
		// Get the full file path depending on if we're calling by filename
		// or by hash of the string.
		File myFile;
		if(isFilename){
			myFile= new File(str);
		}else{
			myFile = new File(Model.getAppFolder(context) + MathUtil.md5(str));
		}
		
		if(!myFile.exists()){
			try
			{
				myFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return result;
			}
		}
		
		FileWriter fout;
		try
		{
			// false truncates, so the file holds only the new content.
			fout = new FileWriter(myFile, false);
			fout.write(content);
			fout.flush();
			fout.close();
			
			result = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Saves the given serializable objects to a file. The file is given
	 * from either the filePath or an md5 hash of the filePath.
	 * 
	 * @param context App's Context
	 * @param obj Object to be serialized and saved.
	 * @param str File path, or the string whose md5 hash names the file in the app folder
	 * @param isFilename true if str is a full file path
	 * 
	 * @return true if the object was saved in a file from the given filePath.
	 */
	public static boolean saveSerializable(Context context, Object obj, String str, boolean isFilename){
	    
		// Get the full file path depending on if we're calling by filename
		// or by hash of the string.
		String filePath;
		if(isFilename){
			filePath = str;
		}else{
			filePath = Model.getAppFolder(context) + MathUtil.md5(str);
		}
	    
	    boolean result = false;
	    FileOutputStream fout = null;
		ObjectOutputStream out = null;
	    
	    try
		{
	        fout = new FileOutputStream(filePath);
	        out = new ObjectOutputStream(fout);
			// obj and everything it references must be Serializable. Otherwise writeObject throws
			// NotSerializableException, caught here, and false is returned.
			out.writeObject(obj);
			result = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	    
	    // Close the writing objects
	    try
		{
			// The object stream is closed first so its buffered bytes reach the file stream before
			// that one closes.
			if (out != null)
			{
				out.close();
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	    try
		{
			if (fout != null)
			{
				fout.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	    return result;
	}

	/**
	 * Gets a serialized object from a persistent storage on the app. The object
	 * is either retrieved from the filePath or the md5 hash of the filePath.
	 * 
	 * @param context App's Context
	 * @param str File path, or the string whose md5 hash names the file in the app folder
	 * @param isFilename true if str is a full file path
	 * 
	 * @return the serializable object.
	 */
	public static Object getSerializable(Context context, String str, boolean isFilename){
	    
		// Get the full file path depending on if we're calling by filename
		// or by hash of the string.
		String filePath;
		if(isFilename){
			filePath = str;
		}else{
			filePath = Model.getAppFolder(context) + MathUtil.md5(str);
		}
	    
	    Object result = null;
	    FileInputStream fis = null;
		ObjectInputStream ois = null;
	    
		try
		{
	        fis = new FileInputStream(filePath);
	        ois = new ObjectInputStream(fis);
			// null is returned for a missing file, corrupt data or an unknown class, which callers
			// cannot tell apart from a stored null.
			result = ois.readObject();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	    
	    // Close the reading objects
	    try
		{
			if (ois != null)
			{
				ois.close();
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	    
	    try
		{
			if (fis != null)
			{
				fis.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	    return result;
	}

}
