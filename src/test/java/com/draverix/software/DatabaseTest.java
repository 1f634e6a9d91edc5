/*
 * Checks the database schema. A new database gets both tables with their current columns. A
 * database built as each earlier version 1 to 6 is upgraded to the same columns, keeps its Code
 * row, and has the newer columns filled with their defaults.
 */
package com.draverix.software;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class DatabaseTest extends AppTest {
	/** The columns of both tables, and the Code rows. */
	private String tables() {
		return rows("SELECT name FROM pragma_table_info('Code')") + " " + rows("SELECT name FROM pragma_table_info('Comment')")
				+ " " + rows("SELECT * FROM Code");
	}

	@Test
	public void eachOlderVersionUpgradesToTheTablesOfANewDatabase() {
		// Deleting the file first makes the first tables() call create the database from scratch,
		// and it must have no Code rows.
		app.deleteDatabase("SecretCodeRevealer.db");
		String columns = "[code, name, icon, schema, favorite, hidden, description] [id, code, device, comment, timed] ";
		assertEquals(columns + "[]", tables());
		// Every upgraded database must match this text exactly: the columns of a new database,
		// plus the kept row 4636 with icon 0, the default schema, not favourite, not hidden and an
		// empty description.
		String fresh = columns + "[4636|kept|0|android_secret_code|0|0|]";
		for (int version = 1; version < 7; version++) {
			app.deleteDatabase("SecretCodeRevealer.db");
			SQLiteDatabase db = app.openOrCreateDatabase("SecretCodeRevealer.db", 0, null);
			// Version 2 added Comment, 3 its timed, 4 icon, 5 schema, 6 favorite and hidden.
			db.execSQL("CREATE TABLE Code(code text primary key, name text" + (version >= 4 ? ", icon integer default(0)" : "")
					+ (version >= 5 ? ", schema text default('android_secret_code')" : "")
					+ (version >= 6 ? ", favorite int default(0), hidden int default(0)" : "") + ")");
			if (version >= 2)
				db.execSQL("CREATE TABLE Comment(id int primary key, code text, device text, comment text"
						+ (version >= 3 ? ", timed boolean default(0)" : "") + ")");
			db.execSQL("INSERT INTO Code(code, name) VALUES ('4636', 'kept')");
			// setVersion stores the schema version in the file, and the next tables() call opens
			// that file through DBHelper.
			db.setVersion(version);
			db.close();
			assertEquals("version " + version, fresh, tables());
		}
	}
}
