/*
 * Plain data holder with a getter and setter per field and no logic; the int ids start at 0, and
 * the String fields and the nested DadosPalm are null until set.
 */
package br.si.autorod.model;

public class DadosEmpresa {
    /**
     * The ids are primitive ints, so unlike the Integer fields in Configuracao they can never be
     * null; an unset id reads as 0.
     */
    private int IdEmpresa;
    private int IdAssociado;
    private int IdFunc;
    private String NomeFunc;
    private String Login;
    private String Senha;
    private String NomeEmpresa;
    private String NomeAssociado;
    /**
     * ErroStatus is an ordinary String field; nothing here interprets it or ties it to the other
     * fields.
     */
    private String ErroStatus;
    private String CodAgencia;
    /**
     * Holds a reference to a DadosPalm object, and getPalm returns that same reference, so changes
     * made through it are seen by this object.
     */
    private DadosPalm Palm;

    public int getIdEmpresa() {
        return IdEmpresa;
    }

    public void setIdEmpresa(int idEmpresa) {
        IdEmpresa = idEmpresa;
    }

    public int getIdAssociado() {
        return IdAssociado;
    }

    public void setIdAssociado(int idAssociado) {
        IdAssociado = idAssociado;
    }

    public int getIdFunc() {
        return IdFunc;
    }

    public void setIdFunc(int idFunc) {
        IdFunc = idFunc;
    }

    public String getNomeFunc() {
        return NomeFunc;
    }

    public void setNomeFunc(String nomeFunc) {
        NomeFunc = nomeFunc;
    }

    public String getLogin() {
        return Login;
    }

    public void setLogin(String login) {
        Login = login;
    }

    public String getSenha() {
        return Senha;
    }

    public void setSenha(String senha) {
        Senha = senha;
    }

    public String getNomeEmpresa() {
        return NomeEmpresa;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        NomeEmpresa = nomeEmpresa;
    }

    public String getNomeAssociado() {
        return NomeAssociado;
    }

    public void setNomeAssociado(String nomeAssociado) {
        NomeAssociado = nomeAssociado;
    }

    public String getErroStatus() {
        return ErroStatus;
    }

    public void setErroStatus(String erroStatus) {
        ErroStatus = erroStatus;
    }

    public DadosPalm getPalm() {
        return Palm;
    }

    public void setPalm(DadosPalm palm) {
        Palm = palm;
    }

    public String getCodAgencia() {
        return CodAgencia;
    }

    public void setCodAgencia(String codAgencia) {
        CodAgencia = codAgencia;
    }
}
