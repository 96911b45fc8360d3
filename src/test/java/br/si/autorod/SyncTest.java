package br.si.autorod;

import static org.junit.Assert.assertEquals;

import br.si.autorod.activities.MainActivity;
import br.si.autorod.dao.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void receivingFillsTheLocalTablesFromTheServer() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.receiveTables(menu, "4321");
        Database db = new Database(menu);
        assertEquals("CURITIBA - PONTA GROSSA", db.getLinhaByCod("101").getDescricao());
        assertEquals(4, db.getAllClientes().size());
    }
}
