/*
 * Opens the database file and manages its schema at version 7 through SQLiteOpenHelper. onCreate
 * builds the current Code and Comment tables for a new install. onUpgrade adds whatever columns
 * the old version lacked. Each upgrade branch tests one exact old version, so only one branch runs
 * per upgrade.
 */
package com.draverix.software.clases;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Here inherited from SQLiteOpenHelper helper class override only two needed methods
@SuppressLint("ParserError")
public class DBHelper extends SQLiteOpenHelper  {
	/*! Constructor
	 * @param context Application context
	 */								
	public DBHelper(Context context) {
	 		// Raising this number is what makes onUpgrade run on existing databases when they are
	 		// next opened.
	 		super(context, "SecretCodeRevealer.db", null, 7);	 		
	 }

	@Override
	//Database must be created here
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE `Code`("+
					"`code` text primary key, "+
					"`name` text default(''), "+
					"`icon` default(0), "+
					"`schema` text default('android_secret_code'), "+
					"`favorite` int default(0), "+
					"`hidden` int default(0)"+
					");");
		// Adding description by a separate ALTER gives the same columns an upgraded version 6
		// database ends with.
		db.execSQL("ALTER TABLE `Code` ADD COLUMN `description` text default('');");
		db.execSQL("CREATE TABLE `Comment`("+
					"`id` int primary key, "+
					"`code` text , "+
					"`device` text, "+
					"`comment` text, "+
					"`timed` boolean default(0)"+
					");");
	}
	//upgrade code base - each old version adds the columns it lacks
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		// A version 1 database has only the Code table's earliest columns, so it gets the Comment
		// table and all five later Code columns. SQLite rejects adding a column that already
		// exists, so each branch must add only what that exact version lacks.
		if(oldVersion==1) {
			db.execSQL("CREATE TABLE `Comment`("+
						"`id` int primary key, "+
						"`code` text , "+
						"`device` text, "+
						"`comment` text, "+
						"`timed` boolean default(0)"+
						");");
			db.execSQL("ALTER TABLE `Code` ADD COLUMN `icon` integer default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `schema` text default('android_secret_code');");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `favorite` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `hidden` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `description` text default('');");
		}
		// Version 2 already had Comment, but without the timed column.
		if(oldVersion==2) {
			db.execSQL("ALTER TABLE `Comment` ADD COLUMN `timed` boolean default(0);");
			db.execSQL("ALTER TABLE `Code` ADD COLUMN `icon` integer default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `schema` text default('android_secret_code');");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `favorite` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `hidden` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `description` text default('');");
		}
		if(oldVersion==3) {
			db.execSQL("ALTER TABLE `Code` ADD COLUMN `icon` integer default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `schema` text default('android_secret_code');");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `favorite` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `hidden` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `description` text default('');");
		}
		// Example: upgrading from 4 runs only this branch, so a version 4 table already has icon
		// and gains schema, favorite, hidden and description.
		if(oldVersion==4) {
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `schema` text default('android_secret_code');");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `favorite` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `hidden` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `description` text default('');");
		}
		if(oldVersion==5) {
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `favorite` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `hidden` int default(0);");
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `description` text default('');");
		}
		// Each branch's list is the tail of the one before, so a new version needs a new branch
		// here and the matching column in onCreate.
		if(oldVersion==6) {
	 		db.execSQL("ALTER TABLE `Code` ADD COLUMN `description` text default('');");
		}
	}
}
