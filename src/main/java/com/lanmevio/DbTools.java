package com.lanmevio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

    public class DbTools extends Activity{
        /**
         * Static and shared by every instance. It must be set before any method here runs, because
         * each method opens the database through it.
         */
        public static Context context = null;

        public SQLiteDatabase database;
        private static String dbName = "mfdc.db";

        public void openDatabase() {
            try {
                // Creates mfdc.db on first use and opens it on later calls.
                database = context.openOrCreateDatabase(dbName, MODE_PRIVATE,
                        null);
            } catch (Exception e) {
                String err = e.toString();
                Toast.makeText(context.getApplicationContext(), err,
                        Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Creates a new table, comprising of fields definition which are passed.
         * Parameters to be supplied are a comma separated string containing table
         * fields and a string containing the name for new table to be created.
         */
        public void createTable(String fields, String tableName) {
            try {
                database = context.openOrCreateDatabase(dbName, MODE_PRIVATE,
                        null);
                // Both arguments are concatenated into the SQL, so they must be valid SQL text.
                // Example: ("id INTEGER, name TEXT", "tblStoreItems") gives CREATE TABLE IF  NOT
                // EXISTS tblStoreItems (id INTEGER, name TEXT);
                String qryCreateTable = "CREATE TABLE IF  NOT EXISTS " + tableName
                        + " (" + fields + ");";

                database.execSQL(qryCreateTable);
                database.close();
            } catch (Exception e) {
            }
        }

        /**
         * Deletes an existing table from the database. The name of the table to be
         * deleted is passed and only the table name is enough to be passed here as
         * well.
         */
        public void dropTable(String tableName) {
            try {
                database = context.openOrCreateDatabase(dbName, MODE_PRIVATE,
                        null);
                String dropTableQuery = "Drop TABLE IF EXISTS " + tableName + ";";

                database.execSQL(dropTableQuery);
                database.close();
            } catch (Exception ex) {
            }

        }

        public void execSql(String sql) {
            try {
                database = context.openOrCreateDatabase(dbName, MODE_PRIVATE,
                        null);
                // Errors in the SQL are swallowed, so failures are silent to the caller.
                database.execSQL(sql);
                database.close();
            } catch (Exception e) {
            }

        }

        /**
         * Opens the database and runs the given query. Returns the resulting
         * cursor, or null if the query failed.
         */
        public Cursor rawQuery(String qryToBeExecuted) {
            Cursor cursor = null;
            try {

                database = context.openOrCreateDatabase(dbName, MODE_PRIVATE,
                        null);

                // The database is left open because the cursor reads from it. The caller owns the
                // cursor and must close it.
                cursor = database.rawQuery(qryToBeExecuted, null);
                return cursor;

            } catch (Exception e) {
            }
            return cursor;
        }

}
