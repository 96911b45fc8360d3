package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.toast;
import static br.si.autorod.App.type;
import static org.junit.Assert.assertEquals;

import br.si.autorod.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, "guiche.curitiba@serraazul.example");
        click(login, R.id.LoginButton);
        assertEquals("Informe e-mail e senha.", toast());
    }
}
