/*
 * Wraps the app's SQLite database BDmycoach at schema version 1, whose single table mensajes holds
 * an integer id, the citaes and citaen texts, an author and four optional text columns. The
 * database opens lazily: abrir or any getReadableDatabase or getWritableDatabase call creates the
 * table on first use, and a version bump drops it and recreates it empty. The other methods insert
 * a row, read one back as a single string, or delete by id.
 */
package com.obsafen.mycoach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Manejadorsql extends SQLiteOpenHelper {

	public Manejadorsql(Context context) {
		super(context, "BDmycoach", null, 1);
	}

	// creación de tabla con sentencia sql
	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "CREATE TABLE mensajes (_id INTEGER PRIMARY KEY, citaes TEXT NOT NULL, citaen TEXT NOT NULL,autor TEXT NOT NULL,fecha TEXT,enviada TEXT,vista TEXT,favorita TEXT);";
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade discards every stored row before the table is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS mensajes");
		onCreate(db);
	}

	// Método para insertar
	public void insertarReg(String _ID, String citaes,
			String citaen, String autor, String fecha, String enviada,
			String vista, String favorita) {
		ContentValues valores = new ContentValues();
		valores.put("_ID", _ID);
		valores.put("citaes", citaes);
		valores.put("citaen", citaen);
		valores.put("autor", autor);
		valores.put("fecha", fecha);
		valores.put("enviada", enviada);
		valores.put("vista", vista);
		valores.put("favorita", favorita);

		// SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, so a
		// repeated _ID leaves the table unchanged and no error reaches the caller.
		this.getWritableDatabase().insert("mensajes", null, valores);
	}

	public String leer() {
		// Select * FROM mensajes, last row only
		String columnas[] = { "_id", "citaes", "citaen", "autor", "fecha",
				"enviada", "vista", "favorita" };
		// Selects every row with no filter, then reads only the last one; the table must hold at
		// least one row, since the getString calls need a valid position.
		Cursor registro = getReadableDatabase().query("mensajes", columnas,
				null, null, null, null, null);

		int iid = registro.getColumnIndex("_id");
		int icitaes = registro.getColumnIndex("citaes");
		int icitaen = registro.getColumnIndex("citaen");
		int iautor = registro.getColumnIndex("autor");
		int ifecha = registro.getColumnIndex("fecha");
		int ienviada = registro.getColumnIndex("enviada");
		int ivista = registro.getColumnIndex("vista");
		int ifavorita = registro.getColumnIndex("favorita");

		registro.moveToLast();
		// Columns are joined by single spaces with a trailing newline, and null columns print as
		// "null", e.g. row 3 with texts a, b and author c and nothing else gives "3 a b c null
		// null null null\n".
		String resultado = registro.getString(iid) + " "
				+ registro.getString(icitaes) + " "
				+ registro.getString(icitaen) + " "
				+ registro.getString(iautor) + " "
				+ registro.getString(ifecha) + " "
				+ registro.getString(ienviada) + " "
				+ registro.getString(ivista) + " "
				+ registro.getString(ifavorita) + "\n";
		registro.close();
		return resultado;
	}

	public void borrarReg(int id) {
		SQLiteDatabase bd = getWritableDatabase();
		// The id goes straight into the where clause; the database is closed afterwards, so the
		// next call reopens it.
		bd.delete("mensajes", "_id=" + id, null);
		bd.close();
	}

	public String citaes() {
		// The single entry "_ID,citaes" is placed as written into the select list, so the query
		// returns two columns.
		String columnas[] = { "_ID,citaes" };
		Cursor registro = getReadableDatabase().query("mensajes", columnas,
				null, null, null, null, null);

		int iid = registro.getColumnIndex("_id");
		int icitaes = registro.getColumnIndex("citaes");

		String resultado = "";
		int citahora = 0;
		// citahora is fixed at 0, so this always reads the first row; like leer, it needs a
		// non-empty table.
		registro.moveToPosition(citahora);
		resultado = registro.getString(iid)

		+ " " + registro.getString(icitaes) + "\n";
		registro.close();
		return resultado;
	}

	public void abrir() {
		// Only the side effect matters: opening for write creates or upgrades the database when
		// needed.
		this.getWritableDatabase();
	}

	public void cerrar() {
		this.close();
	}
}
