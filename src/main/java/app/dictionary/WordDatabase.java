package app.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.DictionaryWord;
import app.model.FavoriteWord;
import app.model.MeaningItem;
import app.model.WordDetail;
import app.model.WordEntry;
import app.prefs.SpanishToEnglishPrefs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class WordDatabase {
	private static final String DB_NAME = "indonesian_database.sqlite";
	public String columnId = "id";
	public String columnName = "name";
	public String columnLangId = "langId";
	public String columnFavorite = "favorite";
	public String columnRecent = "recent";
	private String tableWord = "word";
	private String tableTranslation = "translation";
	private String tableCategory = "category";
	public String columnIdWord = "idWord";
	public String columnIdTranslation = "idTranslation";
	public String columnIdCategory = "idCategory";
	public String columnCategoryName = "name";

	private DatabaseHelper helper;
	public final Context context;

	public WordDatabase(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	// Check if database exists
	private boolean databaseExists() {
		SQLiteDatabase checkDB = null;
		// Opening read-only throws SQLiteException when the file is missing or unreadable as a
		// database; both count as not existing.
		try {
			String myPath = context.getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	// Copying Your Database from the Assets Folder
	private void copyDatabaseFromAssets() throws IOException {
		// DB_NAME serves as both the asset name and the database file name, so they must stay
		// identical.
		String DB_PATH = context.getDatabasePath(DB_NAME).getPath();
		// Open your local db as the input stream and the empty db as the output stream; both are
		// closed even when the copy fails partway.
		try (InputStream myInput = context.getAssets().open(DB_NAME);
				OutputStream myOutput = new FileOutputStream(DB_PATH)) {
			// transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;

			// read returns -1 at end of stream and never 0 with a non-empty buffer, so this stops
			// exactly at end of file.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
	}

	// method to search an english word in db
	public ArrayList<DictionaryWord> searchEnglishWords(String word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Fix for quotation in string
		if (word.contains("'"))
			word = word.replace("'", "''");

		ArrayList<DictionaryWord> list = new ArrayList<DictionaryWord>();
		// DISTINCT is needed because the LEFT JOIN yields one row per translation; without it a
		// word with three translations would be listed three times. The trailing % makes this a
		// prefix match, and any % or _ typed by the user also acts as a wildcard.
		String sql = "SELECT DISTINCT " + tableWord + "." + columnId + ", "
				+ columnName + " FROM " + tableWord + " LEFT JOIN "
				+ tableTranslation + " on word.id = translation."
				+ columnIdWord + " WHERE " + columnName + " LIKE '" + word
				+ "%' AND " + columnLangId + " = 1 ORDER BY " + tableWord + "."
				+ columnName + " COLLATE NOCASE";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				DictionaryWord dictionaryWord = new DictionaryWord();
				dictionaryWord.setId(cursor.getInt(cursor.getColumnIndex(columnId)));
				dictionaryWord.setWord(cursor.getString(cursor
						.getColumnIndex(columnName)));
				list.add(dictionaryWord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	// method to search an indonesian word in db
	public ArrayList<DictionaryWord> searchIndonesianWords(String word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Fix for quotation in string
		if (word.contains("'"))
			word = word.replace("'", "''");

		ArrayList<DictionaryWord> list = new ArrayList<DictionaryWord>();
		// Unlike the English search, this joins on idTranslation, so Indonesian words are matched
		// from the translation side of each row.
		String sql = "SELECT DISTINCT " + tableWord + "." + columnId + ", "
				+ columnName + " FROM " + tableWord + " LEFT JOIN "
				+ tableTranslation + " on word.id = translation."
				+ columnIdTranslation + " WHERE " + columnName + " LIKE '"
				+ word + "%' AND " + columnLangId + " = 0 ORDER BY "
				+ tableWord + "." + columnName + " COLLATE NOCASE";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				DictionaryWord dictionaryWord = new DictionaryWord();
				dictionaryWord.setId(cursor.getInt(cursor.getColumnIndex(columnId)));
				dictionaryWord.setWord(cursor.getString(cursor
						.getColumnIndex(columnName)));
				list.add(dictionaryWord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Version 1 with empty onCreate and onUpgrade: the tables come from the copied asset file, and
	 * nothing here creates or alters them.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// Opens the database that prepareDatabase has put in place
	public SQLiteDatabase openDatabase() {
		return helper.getReadableDatabase();
	}

	/**
	 * Most query methods already close the database themselves; the helper reopens it on the next
	 * getReadableDatabase call.
	 */
	public void close() {
		helper.close();
	}

	// method to retrieve translations for a word
	public ArrayList<MeaningItem> getTranslations(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<MeaningItem> listOfTranslations = new ArrayList<MeaningItem>();
		// Rows whose idWord matches id are joined to the word named by idTranslation, so this
		// returns the translations rather than the word itself. SQLite column names ignore case,
		// so IdWord and idWord are the same column.
		String sql = "SELECT " + columnName + " FROM " + tableWord
				+ " LEFT JOIN " + tableTranslation + " on word.id = "
				+ tableTranslation + "." + columnIdTranslation + " WHERE "
				+ tableTranslation + ".IdWord = " + id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				MeaningItem meaningItem = new MeaningItem();
				meaningItem.setMeaning(cursor.getString(cursor
						.getColumnIndex(columnName)));
				listOfTranslations.add(meaningItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return listOfTranslations;
	}

	// method to retrieve a list of suggested words
	public String[] getWordSuggestions(String word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Fix for quotation in string
		if (word.contains("'"))
			word = word.replace("'", "''");

		String sql = "SELECT " + columnName + " FROM " + tableWord + " WHERE "
				+ columnName + " LIKE '" + word + "%'";
		Cursor cursor = db.rawQuery(sql, null);
		// The array is sized from the row count so every row fills a slot; no match gives a
		// zero-length array.
		String[] listOfSuggestions = new String[cursor.getCount()];
		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				listOfSuggestions[i] = cursor.getString(cursor
						.getColumnIndex(columnName));
				i++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listOfSuggestions;
	}

	// Method to check if a word is among favorite words
	public int isFavorite(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int result = 0;
		String sql = "SELECT " + columnFavorite + " FROM " + tableWord
				+ " WHERE " + columnId + " = " + id;
		Cursor cursor = db.rawQuery(sql, null);
		// If several rows matched, the last one's value wins; an unknown id returns 0.
		if (cursor.moveToFirst()) {
			do {
				result = cursor.getInt(cursor.getColumnIndex(columnFavorite));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	// Method to check if a word is among recent words
	public int isRecent(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int result = 0;
		String sql = "SELECT " + columnRecent + " FROM " + tableWord
				+ " WHERE " + columnId + " = " + id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				result = cursor.getInt(cursor.getColumnIndex(columnRecent));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	// method to mark a word as favorite
	public void markFavorite(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(columnFavorite, 1);
		// An unknown id updates zero rows and raises no error.
		db.update(tableWord, cv, columnId + " = " + id, null);
	}

	// method to mark a word as recent
	public void markRecent(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(columnRecent, 1);
		db.update(tableWord, cv, columnId + " = " + id, null);
	}

	// method to unmark word as favorite
	public void unmarkFavorite(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(columnFavorite, 0);
		db.update(tableWord, cv, columnId + " = " + id, null);
	}

	// method to unmark word as recent
	public void unmarkRecent(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(columnRecent, 0);
		db.update(tableWord, cv, columnId + " = " + id, null);
	}

	// method to get list of favorite words
	public ArrayList<FavoriteWord> getFavoriteWords() {
		ArrayList<FavoriteWord> listOfFavoriteWords = new ArrayList<FavoriteWord>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "SELECT " + columnId + ", " + columnName + ", "
				+ columnLangId + " FROM " + tableWord + " WHERE "
				+ columnFavorite + " = 1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				FavoriteWord favWord = new FavoriteWord();
				favWord.setId(cursor.getInt(cursor.getColumnIndex(columnId)));
				favWord.setWord(cursor.getString(cursor.getColumnIndex(columnName)));
				favWord.setLangId(cursor.getInt(cursor.getColumnIndex(columnLangId)));
				listOfFavoriteWords.add(favWord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listOfFavoriteWords;
	}

	// method to get list of recent words
	public ArrayList<FavoriteWord> getRecentWords() {
		ArrayList<FavoriteWord> listOfRecentWords = new ArrayList<FavoriteWord>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "SELECT " + columnId + ", " + columnName + ", "
				+ columnLangId + " FROM " + tableWord + " WHERE "
				+ columnRecent + " = 1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				FavoriteWord favWord = new FavoriteWord();
				favWord.setId(cursor.getInt(cursor.getColumnIndex(columnId)));
				favWord.setWord(cursor.getString(cursor.getColumnIndex(columnName)));
				favWord.setLangId(cursor.getInt(cursor.getColumnIndex(columnLangId)));
				listOfRecentWords.add(favWord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listOfRecentWords;
	}

	// method to get random word; retries random ids until a word is found
	public String getRandomWord() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String word = "";
		String sql;
		Random rnd = new Random();
		while (word.isEmpty()) {
			// nextInt(9999) gives 0 to 9998, so ids 1 to 9999 are tried. The loop repeats until a
			// non-empty name is found, so it never returns if no id in that range has one.
			int n = rnd.nextInt(9999) + 1;
			sql = "SELECT " + columnName + " FROM " + tableWord + " WHERE "
					+ columnId + " = " + n;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					word = cursor.getString(cursor.getColumnIndex(columnName));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return word;
	}

	// method to get translation details for random word
	public ArrayList<WordDetail> getRandomWordDetails() {
		ArrayList<WordDetail> listOfWordDetails = new ArrayList<WordDetail>();
		SQLiteDatabase db = helper.getReadableDatabase();
		int idWord = 0;
		int idTranslation = 0;
		int idCategory = 0;
		WordDetail wordDetail = new WordDetail();
		Random rnd = new Random();
		// If no translation row has this id, idWord, idTranslation and idCategory stay 0 and the
		// following queries look up id 0.
		int n = rnd.nextInt(9999) + 1;
		String sql = "SELECT " + columnIdWord + ", " + columnIdTranslation
				+ ", " + columnIdCategory + " FROM " + tableTranslation
				+ " WHERE " + columnId + " = " + n;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				idWord = cursor.getInt(cursor.getColumnIndex(columnIdWord));
				idTranslation = cursor.getInt(cursor
						.getColumnIndex(columnIdTranslation));
				idCategory = cursor.getInt(cursor
						.getColumnIndex(columnIdCategory));
			} while (cursor.moveToNext());
		}
		cursor.close();

		String sql2 = "SELECT " + columnName + " FROM " + tableWord
				+ " WHERE " + columnId + " = " + idWord;
		Cursor cursor2 = db.rawQuery(sql2, null);
		if (cursor2.moveToFirst()) {
			do {
				wordDetail.setId(idWord);
				wordDetail.setWord(cursor2.getString(cursor2
						.getColumnIndex(columnName)));
				// The same WordDetail object is added once per successful lookup, so the list can
				// hold up to three references to a single object.
				listOfWordDetails.add(wordDetail);
			} while (cursor2.moveToNext());
		}
		cursor2.close();

		String sql3 = "SELECT " + columnName + " FROM " + tableWord
				+ " WHERE " + columnId + " = " + idTranslation;
		Cursor cursor3 = db.rawQuery(sql3, null);
		if (cursor3.moveToFirst()) {
			do {
				wordDetail.setMeaning(cursor3.getString(cursor3
						.getColumnIndex(columnName)));
				listOfWordDetails.add(wordDetail);
			} while (cursor3.moveToNext());
		}
		cursor3.close();
		
		String sql4 = "SELECT " + columnCategoryName + " FROM " + tableCategory
				+ " WHERE " + columnId + " = " + idCategory;
		Cursor cursor4 = db.rawQuery(sql4, null);
		if (cursor4.moveToFirst()) {
			do {
				wordDetail.setCategory(cursor4.getString(cursor4
						.getColumnIndex(columnCategoryName)));
				listOfWordDetails.add(wordDetail);
			} while (cursor4.moveToNext());
		}
		cursor4.close();
		db.close();
		return listOfWordDetails;
	}

	// method to get list of indonesian words
	public ArrayList<WordEntry> getIndonesianWords() {
		ArrayList<WordEntry> listOfIndonesianWords = new ArrayList<WordEntry>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// langId 0 marks the Indonesian words, 1 the English ones.
		String sql = "SELECT " + columnId + ", " + columnName + " FROM "
				+ tableWord + " WHERE " + columnLangId + " = 0";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				WordEntry we = new WordEntry();
				we.setId(cursor.getInt(cursor.getColumnIndex(columnId)));
				we.setWord(cursor.getString(cursor.getColumnIndex(columnName)));
				listOfIndonesianWords.add(we);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return listOfIndonesianWords;
	}

	// method to get list of english words
	public ArrayList<WordEntry> getEnglishWords() {
		ArrayList<WordEntry> listOfEnglishWords = new ArrayList<WordEntry>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "SELECT " + columnId + ", " + columnName + " FROM "
				+ tableWord + " WHERE " + columnLangId + " = 1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				WordEntry we = new WordEntry();
				we.setId(cursor.getInt(cursor.getColumnIndex(columnId)));
				we.setWord(cursor.getString(cursor.getColumnIndex(columnName)));
				listOfEnglishWords.add(we);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return listOfEnglishWords;
	}
	
	//Method to find a word in database
	public String findWord(String word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Fix for quotation in string
		if (word.contains("'"))
			word = word.replace("'", "''");
		String result = "";
		String sql = "SELECT " + columnName + " FROM " + tableWord + " WHERE "
				+ columnName + " = '" + word + "'";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			// Exact match on name; returns an empty string when nothing matches.
			do {
				result = cursor.getString(cursor.getColumnIndex(columnName));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	// method to copy the database from assets when it is missing or has not
	// been migrated yet
	public void prepareDatabase() throws IOException {
		SpanishToEnglishPrefs prefs = new SpanishToEnglishPrefs(context);
		boolean dbExist = databaseExists();
		int lastVersionMigrated = prefs.getDbVersion();
		// An existing database is replaced from assets once while the stored version is 1 or
		// lower; storing 2 afterwards makes later calls return early. The copy overwrites the
		// whole file, so favorite and recent flags set on the old copy are lost.
		if (dbExist) {
			if (lastVersionMigrated <= 1) {
				// We use old database, and then we update it
				// The update must be done only once when lastVersionMigrated is
				// <= 1
				copyDatabaseFromAssets();
			} else if (1 <= lastVersionMigrated) {
				// Already migrated, nothing to do
				return;
			}
			// Mark the end of this update
			prefs.setDbVersion(2);
		} else {
			// We have never migrated, so we just copy the fresh version
			this.helper.getReadableDatabase();
			// The getReadableDatabase call just above makes SQLiteOpenHelper create the databases
			// directory and an empty file, so the FileOutputStream in copyDatabaseFromAssets has a
			// path to write to; the copy then overwrites that file.
			try {
				copyDatabaseFromAssets();
				// Therefore, new installs will disregard this migration
				prefs.setDbVersion(2);
			} catch (IOException ioe) {
				// The IOException is rethrown as an Error, so it gets past callers' catch blocks
				// for IOException or Exception; the version is not stored, so the next call copies
				// again.
				throw new Error("Error copying database");
			}
		}
	}
}
