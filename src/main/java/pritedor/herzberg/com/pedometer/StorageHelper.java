package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a helper class for file storage operations. It saves and reads data of various collections
 * from and to files. It writes and reads to/from external storage or internal storage, which is
 * necessary for exporting/importing tasks.
 */
class StorageHelper
{
	private Context context;





	/**
	 * Create a new object of the StorageHelper class and make the given context the current context
	 * of this helper object. This also provides access to a user's device files and folders.
	 *
	 * @param context Context object.
	 */
	StorageHelper (Context context)
	{
		this.context = context;
	}




	/**
	 * This merges values stored in an external storage file with values stored in an internal storage
	 * file, without overlapping values in the internal storage.
	 * It first reads the current content of an internal storage storage file to see which values
	 * are already stored there. It is a list of values separated by a semicolon.
	 * The external storage key is the name of the file in the app's external files folder of the
	 * device, the internal storage key is the name of the file in the app's internal files directory.
	 *
	 * @param externalStorageKey Name of the file from which the data is read.
	 * @param internal Name of the file in which the read data shall be stored.
	 */
	void mergeListFile (String externalStorageKey, String internal)
	{
		// read content of an internal storage file (to see which values are already stored there)
		// it is a list of values separated by a semicolon
		List<String> stringList = readInternalList (internal);

		// A read-only mount is enough, because this only reads the external file. With no external
		// storage the internal file is left untouched.
		if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ())
			|| Environment.MEDIA_MOUNTED_READ_ONLY.equals (Environment.getExternalStorageState ()))
		{
			try
			{
				// read the external storage file
				File outputDir;
				File file;

				outputDir = new File (context.getExternalFilesDir (null), "");
				if (! outputDir.exists ())
				{
					outputDir.mkdirs ();
				}

				file = new File (context.getExternalFilesDir (null), externalStorageKey);
				BufferedReader br = new BufferedReader (new FileReader (file));
				String line;
				// readInternalList returns an empty list, not null, for a missing internal file.
				if (stringList == null) stringList = new ArrayList<> ();


				while ((line = br.readLine ()) != null)
				{
					String[] stringsOfLine = line.split (";");

					for (String s : stringsOfLine)
					{
						// Existing internal values keep their place and new external values follow
						// in file order. A value that is already present is not added a second
						// time.
						if (! stringList.contains (s))
						{
							stringList.add (s);
						}
					}
				}

				br.close ();
			}
			catch (Exception e)
			{
				// A missing or unreadable external file ends the loop. Values merged up to that
				// point are still written below.
				e.printStackTrace ();
			}

			// if the list was filled, then write the filled list to the internal storage
			if (stringList != null && stringList.size () > 0)
			{
				// The whole internal file is rewritten. If the external file was missing, its
				// content is written back unchanged.
				writeInternalList (internal, stringList);
			}
		}
	}




	/**
	 * This merges values stored in an external storage file with values stored in an internal storage
	 * file, without overlapping values in the internal storage.
	 * Particular for this method is that keys in the format "yyyy_MM_dd" are re-ordered into the
	 * "dd.MM.yyyy" format before they are saved in the internal storage list file.
	 * Example: from "2016_04_29:3500" to "29.04.2016:3500"
	 * For this reason, this method is not as generic as the mergeListFile method.
	 * It first reads the current content of an internal storage storage file to see which values
	 * are already stored there. It is a list of values separated by a semicolon.
	 * The external storage key is the name of the file in the app's external files folder of the
	 * device, the internal storage key is the name of the file in the app's internal files directory.
	 *
	 * @param externalStorageKey Name of the file from which the data is read.
	 * @param internal Name of the file in which the read data shall be stored.
	 */
	void mergeDatedListFile (final String externalStorageKey, final String internal)
	{
		// read content of an internal storage file (to see which values are already stored there)
		// it is a list of values separated by a semicolon
		List<String> stringList = readInternalList (internal);

		if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ())
			|| Environment.MEDIA_MOUNTED_READ_ONLY.equals (Environment.getExternalStorageState ()))
		{
			try
			{
				// read the external storage file
				File outputDir;
				File file;

				outputDir = new File (context.getExternalFilesDir (null), "");
				if (! outputDir.exists ())
				{
					outputDir.mkdirs ();
				}

				file = new File (context.getExternalFilesDir (null), externalStorageKey);
				BufferedReader br = new BufferedReader (new FileReader (file));
				String line;
				if (stringList == null) stringList = new ArrayList<> ();


				while ((line = br.readLine ()) != null)
				{
					String[] stringsOfLine = line.split (";");

					for (String s : stringsOfLine)
					{
						String entry = s;
						// Only entries with exactly one ":" and a key of three "_" parts are
						// reordered. All other entries are merged as they are.
						if (s.contains ("_"))
						{
							String[] keyAndValue = entry.split (":");
							if (keyAndValue.length == 2)
							{
								String[] dateParts = keyAndValue[0].split ("_");

								if (dateParts.length == 3)
								{
									entry = dateParts[2] + "." + dateParts[1] + "." + dateParts
										[0] + ":" +
										keyAndValue[1];
								}
							}
						}

						// Duplicates are checked after reordering, so "2016_04_29:3500" matches a
						// stored "29.04.2016:3500". The same date with another value is still
						// added.
						if (! stringList.contains (entry))
						{
							stringList.add (entry);
						}
					}
				}

				br.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}

			// if the list was filled, then write the filled list to the internal storage
			if (stringList != null && stringList.size () > 0)
			{
				writeInternalList (internal, stringList);
			}
		}
	}




	/**
	 * This writes values of a map into the external storage.
	 * A map consists of String key - String value pairs.
	 * Key and value are separated by an underscore _ in the external storage file.
	 *
	 * @param externalStorageKey Name of the file.
	 * @param externalMap Map of the String key - String value pairs.
	 * @return Number of values that were written to the external storage.
	 */
	int writeExternalUnderscoreMap (final String externalStorageKey, Map<String, String> externalMap)
	{
		int count = 0;
		// Writing needs a writable mount, so a read-only mount returns 0 without touching the
		// file.
		if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ()))
		{
			try
			{
				File file;

				file = new File (context.getExternalFilesDir (null), externalStorageKey);
				if (! file.exists ()) file.createNewFile ();
				// The file is overwritten, not appended to. A null map leaves an empty file and
				// returns 0.
				FileWriter fw = new FileWriter (file);
				BufferedWriter bw = new BufferedWriter (fw);

				if (externalMap != null)
				{
					// The count is the number of map entries, and pairs are written in the map's
					// iteration order.
					count = externalMap.size ();
					for (String s : externalMap.keySet ())
					{
						bw.append (s).append ("_").append (externalMap.get (s)).append (";");
					}
				}
				bw.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
				// a file that was not written whole exports nothing
				count = 0;
			}
		}

		return count;
	}




	/**
	 * This writes values of a map into the external storage.
	 * A map consists of String key - String value pairs.
	 * Key and value are separated by a colon : in the external storage file.
	 *
	 * @param externalStorageKey Name of the file.
	 * @param externalMap Map of the String key - String value pairs.
	 * @return Number of values that were written to the external storage.
	 */
	int writeExternalColonMap (final String externalStorageKey, Map<String, String> externalMap)
	{
		int count = 0;
		// Writing needs a writable mount, so a read-only mount returns 0 without touching the
		// file.
		if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ()))
		{
			try
			{
				File file;

				file = new File (context.getExternalFilesDir (null), externalStorageKey);
				if (! file.exists ()) file.createNewFile ();
				// The file is overwritten, not appended to. A null map leaves an empty file and
				// returns 0.
				FileWriter fw = new FileWriter (file);
				BufferedWriter bw = new BufferedWriter (fw);

				if (externalMap != null)
				{
					count = externalMap.size ();
					for (String s : externalMap.keySet ())
					{
						bw.append (s).append (":").append (externalMap.get (s)).append (";");
					}
				}
				bw.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
				// a file that was not written whole exports nothing
				count = 0;
			}
		}

		return count;
	}




	/**
	 * This saves string values to the internal storage.
	 * Particular for this method is, that it appends the new String value at the file. So each
	 * call of this method will add a new string value to the internal storage file.
	 *
	 * @param internalStorageKey File name to which values shall be saved.
	 * @param valuesToSave Given values to save.
	 * @return true, if saving process was successful.
	 */
	public Boolean appendToFile (String internalStorageKey, String valuesToSave)
	{
		try
		{
			String filesPath = context.getFilesDir ().getPath ();
			String fileWithExtension = internalStorageKey + ".txt";
			String path = filesPath + "/" + fileWithExtension;

			File file = new File (path);

			if (! file.exists ())
			{
				file.createNewFile ();
			}

			FileWriter fw = new FileWriter (file, true);
			BufferedWriter bw = new BufferedWriter (fw);

			// No separator is added, so appending "a" and then "b" gives "ab". A caller that reads
			// the file with readInternalList must include its own ";".
			bw.append (valuesToSave);
			bw.close ();
		}
		catch (IOException e)
		{
			e.printStackTrace ();
			// Only an IOException returns false. Other exceptions reach the caller.
			return false;
		}

		return true;
	}




	/**
	 * This reads all values from a file.
	 * The file has entries separated by ;
	 *
	 * @param internalStorageKey Name of the file from which the data shall be read.
	 * @return A list of String values of a read file.
	 */
	List<String> readInternalList (final String internalStorageKey)
	{
		List<String> values = new ArrayList<> ();

		try
		{
			String filesPath = context.getFilesDir ().getPath ();
			String fileWithExtension = internalStorageKey + ".txt";
			String path = filesPath + "/" + fileWithExtension;
			String line;

			BufferedReader br = new BufferedReader (new FileReader (path));

			while ((line = br.readLine ()) != null)
			{
				// Trailing empty strings are dropped by split, so a file holding "a;b;" gives [a,
				// b]. Lines are joined into one list.
				Collections.addAll (values, line.split (";"));
			}

			br.close ();
		}
		catch (Exception e)
		{
			// A missing or unreadable file gives an empty list, never null.
			return new ArrayList<> ();
		}
		return values;
	}




	/**
	 * This reads values from an external storage file and sorts them ascending by a dd.MM.yyyy
	 * date at the start of each value, from earliest to latest date.
	 *
	 * @param externalStorageKey Name of the file from which the data shall be read.
	 * @return A sorted list of String values of a read file.
	 */
	List<String> readSortedExternalList (final String externalStorageKey)
	{
		List<String> values = new ArrayList<> ();

		// If external storage is not mounted, the result is an empty list.
		if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ()) || Environment.MEDIA_MOUNTED_READ_ONLY
			.equals (Environment.getExternalStorageState ()))
		{
			try
			{
				// read the external storage file
				File outputDir;
				File file;

				outputDir = new File (context.getExternalFilesDir (null), "");
				if (! outputDir.exists ())
				{
					outputDir.mkdirs ();
				}

				file = new File (context.getExternalFilesDir (null), externalStorageKey);
				BufferedReader br = new BufferedReader (new FileReader (file));
				String line;

				while ((line = br.readLine ()) != null)
				{
					Collections.addAll (values, line.split (";"));
				}

				br.close ();
			}
			catch (Exception e)
			{
				// A read failure leaves the values read so far, and those are still sorted.
				e.printStackTrace ();
			}

			/*
			 * sort by the leading date: parse the start of each value as a dd.MM.yyyy date;
			 * values that cannot be parsed count as equal
			 */
			final SimpleDateFormat df = new SimpleDateFormat ("dd.MM.yyyy");
			// One-element arrays are used because the comparator cannot assign captured local
			// variables.
			final Date[] d1 = new Date[1];
			final Date[] d2 = new Date[1];

			Collections.sort (values, new Comparator<String> ()
			{
				@Override public int compare (String o1, String o2)
				{
					return compareDates (o1, o2);
				}




				public int compareDates (String o1, String o2)
				{
					try
					{
						// parse reads only the leading date and ignores the rest, so
						// "29.04.2016:3500" compares as 29.04.2016.
						d1[0] = df.parse (o1);
						d2[0] = df.parse (o2);

						if (d1[0].after (d2[0])) return 1;
						if (d1[0].before (d2[0])) return - 1;
					}
					catch (Exception ignored)
					{
					}

					// Collections.sort is stable, so values that compare equal keep their file
					// order.
					return 0;
				}
			});

		}

		return values;
	}




	/**
	 * This reads all values from a file.
	 * The file has entries in the format "key" : "value"
	 * Each entry is separated by ;
	 *
	 * @param internalStorageKey Name of the file from which the data shall be read.
	 * @return A map with key-value String pairs, read from a file, or null if reading failed.
	 */
	Map<String, String> readInternalMap (final String internalStorageKey)
	{
		// Unlike readInternalList, a missing or unreadable file returns null here, so callers must
		// check for null.
		Map<String, String> returnMap = new HashMap<> ();

		try
		{
			String filesPath = context.getFilesDir ().getPath ();
			String fileWithExtension = internalStorageKey + ".txt";
			String path = filesPath + "/" + fileWithExtension;
			String line;

			BufferedReader br = new BufferedReader (new FileReader (path));

			while ((line = br.readLine ()) != null)
			{
				String[] entries = line.split (";");
				for (String entry : entries)
				{
					String[] keyAndValue = entry.split (":");
					// Entries without exactly one ":" are skipped. In "a:1;b;c:2:3" only a=1 is
					// kept, and a later duplicate key replaces an earlier one.
					if (keyAndValue.length == 2)
					{
						returnMap.put (keyAndValue[0], keyAndValue[1]);
					}
				}
			}
			br.close ();
		}
		catch (Exception e)
		{
			return null;
		}
		return returnMap;
	}




	/**
	 * This saves List String values to the internal storage.
	 * The method uses the internal storage file name, which must correspond exactly to the key
	 * that was used to read the List contents from the internal storage.
	 * Only the file name must be given, the method adds the ".txt" file extension by itself.
	 *
	 * @param internalStorageKey Name of the file.
	 * @param valuesToSave String values that shall be saved.
	 * @return true, if writing was successful.
	 */
	public Boolean writeInternalList (final String internalStorageKey, List<String> valuesToSave)
	{
		try
		{
			// get "files" directory path
			String filesPath = context.getFilesDir ().getPath ();

			// get file name
			String fileWithExtension = internalStorageKey + ".txt";
			String path = filesPath + "/" + fileWithExtension;

			File file = new File (path);
			if (! file.exists ())
			{
				file.createNewFile ();
			}

			// The file is overwritten. Each value is followed by ";", and a null list leaves an
			// empty file.
			FileWriter fw = new FileWriter (file);
			BufferedWriter bw = new BufferedWriter (fw);

			if (valuesToSave != null)
			{
				for (String s : valuesToSave)
				{
					bw.append (s).append (";");
				}
			}
			bw.close ();
		}
		catch (IOException e)
		{
			// Only an IOException returns false. Other exceptions reach the caller.
			return false;
		}

		return true;
	}




	/**
	 * This saves string map values to the internal storage.
	 * The method uses the file name, which must correspond exactly to the file from which
	 * the saved content of the map is read.
	 * Each key - value pair is separated by a semicolon, and the key and value is separated by
	 * a colon ":".
	 *
	 * @param internalStorageKey Name of the file in which values shall be saved.
	 * @param valuesToSave Given values to save.
	 * @return true, if saving process was successful.
	 */
	public Boolean writeInternalMap (final String internalStorageKey, Map<String, String> valuesToSave)
	{
		try
		{
			String filesPath = context.getFilesDir ().getPath ();
			String fileWithExtension = internalStorageKey + ".txt";
			String path = filesPath + "/" + fileWithExtension;

			File file = new File (path);
			if (! file.exists ())
			{
				file.createNewFile ();
			}

			// The file is overwritten in the map's iteration order. Keys and values must not
			// contain ":" or ";" to be read back as the same pairs by readInternalMap.
			FileWriter fw = new FileWriter (file);
			BufferedWriter bw = new BufferedWriter (fw);

			if (valuesToSave != null)
			{
				for (String s : valuesToSave.keySet ())
				{
					bw.append (s).append (":").append (valuesToSave.get (s)).append (";");
				}
			}
			bw.close ();
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}
}
