/*
 * Runs the database helper against SQLite: three inserts, the two read-outs, one delete and a
 * close.
 */
package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the database helper on a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class ManejadorsqlTest {

	@Test
	public void insertReadAndDelete() {
		Manejadorsql db = new Manejadorsql(RuntimeEnvironment.getApplication());
		db.abrir();
		db.insertarReg("1", "uno", "one", "Ana", "hoy", "N", "S", "N");
		db.insertarReg("2", "dos", "two", "Luis", "hoy", "S", "N", "S");
		// This second row with id 2 is expected to leave "dos" in place, as both read-outs show.
		db.insertarReg("2", "otra", "other", "Eva", "hoy", "N", "N", "N");
		assertEquals("2 dos two Luis hoy S N S\n", db.leer());
		assertEquals("1 uno\n", db.citaes());

		db.borrarReg(2);
		assertEquals("1 uno one Ana hoy N S N\n", db.leer());
		db.cerrar();
	}
}
