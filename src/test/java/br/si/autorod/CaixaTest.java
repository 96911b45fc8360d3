package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import br.si.autorod.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaixaTest {

    @Test
    public void openingPrintsTheSlipAndOpensTheCashBox() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.printer("P");
        click(menu, R.id.btnCaixa);
        Activity caixa = next();
        click(caixa, R.id.btnAbrir);
        Activity abrir = next();
        App.type(abrir, R.id.edtFundoTroco, "50.00");
        click(abrir, R.id.btnAbrirCaixa);
        assertTrue(App.printed("ABERTURA DE CAIXA").contains("Fundo de troco: 50.00"));
        assertEquals("A", abrir.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE).getString("statusCaixa", ""));
    }
}
