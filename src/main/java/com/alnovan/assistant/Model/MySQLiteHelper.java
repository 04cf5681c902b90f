/*
 * Keeps a local SQLite store of a user profile and of incidents, with a message table created
 * alongside. Each public method opens a database handle through SQLiteOpenHelper, runs one insert,
 * query or update, then closes the handle, so no cursor or connection is held between calls. Rows
 * are turned into User and Incident objects by column position, so the CREATE statements,
 * INCIDENT_COLUMNS and the getString indexes must keep the same column order. Incident times go in
 * as epoch milliseconds and come back as Timestamp objects.
 */
package com.alnovan.assistant.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "AssistanceDB";

    // Table names
    private static final String TABLE_USER = "user";
    private static final String TABLE_MESSAGE = "message";
    private static final String TABLE_INCIDENT = "incident";

    // User table Columns names
    private static final String KEY_SURNAME = "surname";
    private static final String KEY_NAME = "name";
    private static final String KEY_PATRONIMIC = "patronimic";
    private static final String KEY_CARLICENCENUMBER = "carLicenceNumber";
    private static final String KEY_PHONENUMBER = "phoneNumber";
    private static final String KEY_DEVICE_ID = "deviceId";

    //Message table Column names
    private static final String KEY_MESSAGEID = "messageId";
    private static final String KEY_INCIDENTID = "incidentId";
    private static final String KEY_ISINCOMING = "isIncoming";
    private static final String KEY_MESSAGETEXT = "messageText";

    //Incident table Column names
    private static final String KEY_ID = "id";
    private static final String KEY_SERVER_ID = "serverId";
    private static final String KEY_INCIDENTTIME = "time";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    /**
     * Same text as the user table's device column; the two live in different tables, so the names
     * do not clash.
     */
    private static final String KEY_DEVICE = "deviceId";
    private static final String KEY_STATUS = "status";

    /**
     * Same column name as the incident time column, which does not clash because it belongs to the
     * message table.
     */
    private static final String KEY_MESSAGETIME = "time";

    private static final String[] USER_COLUMNS = {KEY_SURNAME, KEY_NAME, KEY_PATRONIMIC, KEY_CARLICENCENUMBER, KEY_PHONENUMBER, KEY_DEVICE_ID};
    private static final String[] MESSAGE_COLUMNS = {KEY_MESSAGEID, KEY_INCIDENTID, KEY_ISINCOMING, KEY_MESSAGETEXT, KEY_MESSAGETIME,};
    /**
     * Projection order for getIncident: its cursor indexes 0 to 6 follow this array, which also
     * matches the table's declared order that getAllIncidents relies on with SELECT *.
     */
    private static final String[] INCIDENT_COLUMNS = {KEY_ID, KEY_SERVER_ID, KEY_INCIDENTTIME, KEY_LATITUDE, KEY_LONGITUDE, KEY_DEVICE, KEY_STATUS};

    /**
     * Raising DATABASE_VERSION makes the next open call onUpgrade, which drops every table and so
     * loses all stored rows.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Mandatory method from SQLiteOpenHelper
    @Override
    public void onCreate(SQLiteDatabase db) {
        //CREATE USER TABLE
        String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + " ( " +
                "" + KEY_SURNAME + " TEXT, " +
                "" + KEY_NAME + " TEXT, " +
                "" + KEY_PATRONIMIC + " TEXT, " +
                "" + KEY_CARLICENCENUMBER + " TEXT, " +
                "" + KEY_PHONENUMBER + " TEXT, " +
                "" + KEY_DEVICE_ID + " TEXT )";
        //CREATE MESSAGE TABLE
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " ( " +
                "" + KEY_MESSAGEID + " INTEGER, " +
                "" + KEY_INCIDENTID + " INTEGER, " +
                "" + KEY_ISINCOMING + " INTEGER, " +
                "" + KEY_MESSAGETEXT + " TEXT, " +
                "" + KEY_MESSAGETIME + " INTEGER )";
        //CREATE INCIDENT TABLE
        String CREATE_INCIDENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_INCIDENT + " ( " +
                "" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "" + KEY_SERVER_ID + " INTEGER, " +
                "" + KEY_INCIDENTTIME + " INTEGER, " +
                "" + KEY_LATITUDE + " INTEGER, " +
                "" + KEY_LONGITUDE + " INTEGER, " +
                "" + KEY_DEVICE + " TEXT, " +
                "" + KEY_STATUS + " TEXT )";
        // IF NOT EXISTS lets these statements run against a database that already has the tables
        // without an error.
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_MESSAGE_TABLE);
        db.execSQL(CREATE_INCIDENT_TABLE);
    }

    //Mandatory method from SQLiteOpenHelper
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the tables if they already exist
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INCIDENT);
        // Tables are rebuilt empty; nothing is migrated from the old version.
        onCreate(db);
    }

    //Add a new row to the database
    public void addUser(User user) {
        //for logging
        Log.d("addUser", user.toString());
        // Always inserts a new row; nothing removes earlier ones, and getUser reads only the first
        // row its query returns.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SURNAME, user.getSurname());
        values.put(KEY_NAME, user.getName());
        values.put(KEY_PATRONIMIC, user.getPatronimic());
        values.put(KEY_CARLICENCENUMBER, user.getCarLicenceNumber());
        values.put(KEY_PHONENUMBER, user.getPhoneNumber());
        values.put(KEY_DEVICE_ID, user.getDeviceId());
        // Inserting Row
        db.insert(TABLE_USER, null, values);
        db.close();
    }

    //Get the user from database
    public User getUser() {
        // Stays null when the table has no rows, so callers get null rather than an empty User.
        User user = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // 1. build the query
        String query = "SELECT  * FROM " + TABLE_USER;
        // 2. read the first row
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            user = new User();
            // SELECT * returns columns in CREATE order, so index 0 is surname through index 5
            // deviceId; a NULL column leaves that User field untouched.
            if (cursor.getString(0) != null)
                user.setSurname(cursor.getString(0));
            if (cursor.getString(1) != null)
                user.setName(cursor.getString(1));
            if (cursor.getString(2) != null)
                user.setPatronimic(cursor.getString(2));
            if (cursor.getString(3) != null)
                user.setCarLicenceNumber(cursor.getString(3));
            if (cursor.getString(4) != null)
                user.setPhoneNumber(cursor.getString(4));
            if (cursor.getString(5) != null)
                user.setDeviceId(cursor.getString(5));

            Log.d("getUser", user.toString());
        }
        cursor.close();
        db.close();
        return user;
    }

    //Update the user's information in the database
    public int updateUser(User user) {
        // The stored surname finds the row, so an edit of the surname itself is saved too.
        String storedSurname = getUser().getSurname();
        // get reference to the writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // create the new values
        ContentValues values = new ContentValues();
        // store the new values
        values.put(KEY_SURNAME, user.getSurname());
        values.put(KEY_NAME, user.getName());
        values.put(KEY_PATRONIMIC, user.getPatronimic());
        values.put(KEY_CARLICENCENUMBER, user.getCarLicenceNumber());
        values.put(KEY_PHONENUMBER, user.getPhoneNumber());
        values.put(KEY_DEVICE_ID, user.getDeviceId());
        // Every row whose surname equals the stored one is overwritten, and the count of changed
        // rows is returned, zero when none match. A stored user must exist, since getUser gives
        // null on an empty table and reading its surname then throws.
        int i = db.update(TABLE_USER, values, KEY_SURNAME + " = ?", new String[]{storedSurname});
        db.close();
        return i;
    }

    //Add a new row to the database
    public long addIncident(Incident incident) {
        //for logging
        Log.d("addIncident", incident.toString());
        // Returns the auto-incremented id of the new row, or -1 when SQLite rejects the insert.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A null server id is stored as NULL, and such a row cannot later be found by getIncident.
        values.put(KEY_SERVER_ID, incident.getServerId());
        // getTime must not be null; the Timestamp is stored as epoch milliseconds, so
        // 1500000000000 ms goes in as that integer.
        values.put(KEY_INCIDENTTIME, incident.getTime().getTime());
        values.put(KEY_LATITUDE, incident.getLatitude());
        values.put(KEY_LONGITUDE, incident.getLongitude());
        values.put(KEY_DEVICE, incident.getDeviceId());
        values.put(KEY_STATUS, incident.getStatus());
          //insert row
        long incidentId = db.insert(TABLE_INCIDENT, null, values);
        db.close();

        return incidentId;
    }

    //Get the incident by server ID from database
    public Incident getIncident(Long serverId) {
        Incident incident = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // Looks up by server id, not by local id; a null serverId becomes the text "null", which
        // matches no row, so the method returns null.
        Cursor cursor =
                db.query(TABLE_INCIDENT, INCIDENT_COLUMNS,
                        " serverId = ?",
                        new String[]{ String.valueOf(serverId)},
                        null,
                        null,
                        null,
                        null);

        // Only the first matching row is read when several incidents share a server id.
        if (cursor != null && cursor.moveToFirst()) {
            incident = new Incident();
            // Every value is read as text and parsed back, so a stored id of 7 arrives as "7" and
            // becomes Long 7.
            if (cursor.getString(0) != null)
                incident.setId(Long.valueOf(cursor.getString(0)));
            if (cursor.getString(1) != null)
                incident.setServerId(Long.valueOf(cursor.getString(1)));
            // The integer written by addIncident is turned back into the same instant, e.g.
            // 1500000000000 becomes new Timestamp(1500000000000).
            if (cursor.getString(2) != null)
                incident.setTime(new Timestamp(Long.parseLong(cursor.getString(2))));
            if (cursor.getString(3) != null)
                incident.setLatitude(Double.valueOf(cursor.getString(3)));
            if (cursor.getString(4) != null)
                incident.setLongitude(Double.valueOf(cursor.getString(4)));
            if (cursor.getString(5) != null)
                incident.setDeviceId(cursor.getString(5));
            if (cursor.getString(6) != null)
                incident.setStatus(cursor.getString(6));

            Log.d("getIncident(" + serverId + ")", incident.toString());
        }
        cursor.close();
        db.close();

        return incident;
    }

    //Update the incident in the database
    public int updateIncident(Incident incident) {
        // get reference to the writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // create the new values
        ContentValues values = new ContentValues();
        // store the new values
        values.put(KEY_ID, incident.getId());
        // Every column is rewritten from the object, so fields that are null on it are written as
        // NULL over the stored values.
        values.put(KEY_SERVER_ID, incident.getServerId());
        // getTime must not be null, as in addIncident.
        values.put(KEY_INCIDENTTIME, incident.getTime().getTime());
        values.put(KEY_LATITUDE, incident.getLatitude());
        values.put(KEY_LONGITUDE, incident.getLongitude());
        values.put(KEY_DEVICE, incident.getDeviceId());
        values.put(KEY_STATUS, incident.getStatus());
        //update the database record
        int update = db.update(TABLE_INCIDENT,
                values,
                KEY_ID + " = ?",
                new String[] { String.valueOf(incident.getId()) });
        db.close();

        // Returns 1 when a row with this local id exists and 0 otherwise, since id is the primary
        // key; a null id becomes "null" and matches nothing.
        return update;
    }

    /**
     * Returns every incident in whatever order SQLite yields without ORDER BY; the list is empty,
     * never null, when the table has no rows.
     */
    public List<Incident> getAllIncidents() {
        List<Incident> incidents = new LinkedList<Incident>();
        // 1. build the query
        String query = "SELECT  * FROM " + TABLE_INCIDENT;
        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Incident incident;
        // 3. go over each row
        if (cursor.moveToFirst()) {
            do {
                // A fresh Incident per row is needed; reusing one object would fill the list with
                // references to a single incident holding the last row.
                incident = new Incident();
                if (cursor.getString(0) != null)
                    incident.setId(Long.valueOf(cursor.getString(0)));
                if (cursor.getString(1) != null)
                    incident.setServerId(Long.valueOf(cursor.getString(1)));
                if (cursor.getString(2) != null)
                    incident.setTime(new Timestamp(Long.parseLong(cursor.getString(2))));
                if (cursor.getString(3) != null)
                    incident.setLatitude(Double.valueOf(cursor.getString(3)));
                if (cursor.getString(4) != null)
                    incident.setLongitude(Double.valueOf(cursor.getString(4)));
                if (cursor.getString(5) != null)
                    incident.setDeviceId(cursor.getString(5));
                if (cursor.getString(6) != null)
                    incident.setStatus(cursor.getString(6));

                incidents.add(incident);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Logs the whole list, calling toString on each incident.
        Log.d("getAllIncidents()", incidents.toString());

        return incidents;
    }
}
