/*
 * Holds the settings of one trip (line, direction, driver, conductor, vehicle, time, trip date and
 * starting odometer) and saves them in Android SharedPreferences. The constructor that takes
 * SharedPreferences reads each value and keeps an editor for the same store. savePrefs writes the
 * values back under the same keys, so a later instance built from those preferences gets them
 * again. The no-argument constructor creates no editor, so savePrefs works only on instances built
 * from preferences.
 */
package br.si.autorod.model;

import android.content.SharedPreferences;

import java.util.Date;

public class ViagemCobrador {

    private String codLinha;
    private String idaVolta;
    private String codMotorista;
    private String codCobrador;
    private String hora;
    private String dtViagem;
    /**
     * The only field not read from or written to the preferences, so it is lost between instances.
     */
    private Date data;
    private String codVeiculo;
    private int ondometroInicial;
    /**
     * Taken once in the constructor and reused by every savePrefs call; it is null for instances
     * made with the no-argument constructor.
     */
    private SharedPreferences.Editor prefsEdit;

    /**
     * Leaves every String field null, the odometer at 0 and no editor.
     */
    public ViagemCobrador() {
    }

    /**
     * Loads saved trip state. Missing keys fall back to "0" for the codes and ondometroInicial, "I"
     * for idaVolta and "" for dtViagem.
     */
    public ViagemCobrador(SharedPreferences settings) {

        this.prefsEdit = settings.edit();
        this.hora = settings.getString("hora", "0");
        this.codLinha = settings.getString("codLinha", "0");
        this.idaVolta = settings.getString("idaVolta", "I");
        this.codMotorista = settings.getString("codMotorista", "0");
        this.codCobrador = settings.getString("codCobrador", "0");
        this.dtViagem = settings.getString("dtViagem", "");
        this.codVeiculo = settings.getString("codVeiculo", "0");
        // The odometer is stored as a string and parsed here, so a stored value that is not a
        // decimal integer makes this constructor throw NumberFormatException.
        this.ondometroInicial = Integer.parseInt(settings.getString("ondometroInicial", "0"));

    }

    /**
     * Writes all eight saved fields under the keys the constructor reads. The odometer is turned
     * into text, so 12345 is stored as "12345". commit writes synchronously, and its boolean
     * result is not checked.
     */
    public void savePrefs() {
        this.prefsEdit.putString("codLinha", this.codLinha);
        this.prefsEdit.putString("hora", this.hora);
        this.prefsEdit.putString("idaVolta", this.idaVolta);
        this.prefsEdit.putString("codMotorista", this.codMotorista);
        this.prefsEdit.putString("codCobrador", this.codCobrador);
        this.prefsEdit.putString("dtViagem", this.dtViagem);
        this.prefsEdit.putString("codVeiculo", this.codVeiculo);
        this.prefsEdit.putString("ondometroInicial", String.valueOf(this.ondometroInicial));
        this.prefsEdit.commit();
    }

    public String getCodLinha() {
        return codLinha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getcodVeiculo() {
        return codVeiculo;
    }

    public void setcodVeiculo(String codVeiculo) {
        this.codVeiculo = codVeiculo;
    }

    public String getDtViagem() {
        return dtViagem;
    }

    public void setDtViagem(String viagem) {
        this.dtViagem = viagem;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setCodLinha(String codLinha) {
        this.codLinha = codLinha;
    }

    public String getIdaVolta() {
        return idaVolta;
    }

    public void setIdaVolta(String idaVolta) {
        this.idaVolta = idaVolta;
    }

    public String getCodMotorista() {
        return codMotorista;
    }

    public void setCodMotorista(String codMotorista) {
        this.codMotorista = codMotorista;
    }

    public String getCodCobrador() {
        return codCobrador;
    }

    public void setCodCobrador(String codCobrador) {
        this.codCobrador = codCobrador;
    }

    public int getOndometroInicial() {
        return ondometroInicial;
    }

    public void setOndometroInicial(int ondometroInicial) {
        this.ondometroInicial = ondometroInicial;
    }
}
