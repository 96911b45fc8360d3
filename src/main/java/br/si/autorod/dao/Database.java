/*
 * Keeps the cliente, linha, secao, horario, formapag, tipopasse, viagemcobrador and venda records
 * in one local SQLite database, and offers single lookups, filtered lists, report queries, bulk
 * deletes, inserts and updates over them. Every public method builds a fresh helper from the
 * stored Context, opens a writable database and maps cursor rows by column index into model
 * objects. Amounts are written as decimal text and timestamps as epoch-millisecond text. Day
 * filters turn a dd/MM/yyyy string into a pair of millisecond bounds and compare them with those
 * text columns. Report methods hand back an open Cursor, which the caller reads and must close.
 */
package br.si.autorod.dao;

import android.R;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.si.autorod.model.Cliente;
import br.si.autorod.model.FormaPag;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
import br.si.autorod.model.TipoPasse;
import br.si.autorod.model.Venda;
import br.si.autorod.model.ViagemCobrador;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SQLiteOpenHelper subclass that both owns the schema (onCreate/onUpgrade) and acts as the data
 * access object; the access methods do not use this instance's connection but open a new Database
 * per call.
 */
public class Database extends SQLiteOpenHelper {
    /**
     * File name passed to SQLiteOpenHelper; the platform creates or opens this file in the app's
     * database directory.
     */
    private static final String DATABASE_NAME = "autorod.db";
    /**
     * Compared by SQLiteOpenHelper against the version stored in the file; a stored value below
     * this triggers onUpgrade, which for anything under 3 rebuilds every table.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_CLIENTE = "cliente";
    private static final String TABLE_LINHAS = "linha";
    private static final String TABLE_SECOES = "secao";
    /**
     * Table name differs from the constant's name: the mapa constant points at the viagemcobrador
     * table read by getAllMapa and written by saveViagem and alteraViagem.
     */
    private static final String TABLE_MAPA = "viagemcobrador";
    private static final String TABLE_VENDAS = "venda";
    private static final String TABLE_HORARIOS = "horario";
    private static final String TABLE_FORMAPAG = "formapag";
    private static final String TABLE_TIPOPASSE = "tipopasse";
    /**
     * Context kept only so each access method can construct its own Database instance; it is never
     * replaced after construction.
     */
    private Context ctx = null;

    /**
     * Registers the file name and schema version with SQLiteOpenHelper; nothing touches the disk
     * until a getWritableDatabase call.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
    }

    /**
     * Runs once when the file has no schema yet, and again from onUpgrade after the drops. No
     * table declares a key or index, so duplicate rows are accepted and lookups scan the whole
     * table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String table_cliente = "create table " + TABLE_CLIENTE + " (codCliente text, nome text);\t";
        final String table_formapag = "create table " + TABLE_FORMAPAG + " (idtippag text, codtippag text, descricao text);\t";
        final String table_tipopasse = "create table " + TABLE_TIPOPASSE + " (idtipopasse text, codigo text, descricao text, maxpasse text,tipo text);\t";
        final String table_linhas = "create table " + TABLE_LINHAS + " (codLinha text, descricao text, prefixo text);";
        // km is the only INTEGER column in the schema; the three monetary columns are TEXT and
        // hold Double.toString output such as "12.5", which the readers turn back into Double.
        final String table_secao = "create table " + TABLE_SECOES + " (codSecao text, codLinha text, descricao text, origem text, destino text, km int, vlrTarifa text, vlrPedagio text, vlrSeguro text);";
        final String table_horario = "create table " + TABLE_HORARIOS + " (codLinha text, horaSaida text, veiculo text, IdaVolta text);";
        // data holds a millisecond timestamp as text, while dtViagem is stored and matched exactly
        // as the caller supplies it; alteraViagem uses dtViagem as part of its match key.
        final String table_mapa = "create table " + TABLE_MAPA + " (codLinha text, codMotorista text, codCobrador text, ondometroInicial text, dtViagem text, data text, hora text, codVeiculo text, idaVolta text);";
        // Both dataViagem and data hold epoch-millisecond text; report queries filter on one or
        // the other. numBilhete is the value that getVendaByCod and alteraVenda match on, though
        // nothing makes it unique.
        final String table_venda = "create table " + TABLE_VENDAS + " (serie text, dataViagem text, codLinha text, codSecao text, hora text, lugar text, tipoPax text, vlTarifa text, vlSeg text, vlPedagio text, txEmbarque text, situacao text, data text, numBilhete text, vltBagagem text, idaVolta text, codCliente text, passeNum text,passeRG text,passeDtValida text,passeCPF text,passeNome text,codVeiculo text,numChave text,idTipPag text,TipoPasse text,nomePax text,doctoPax text,Obs text,IdFunc text,IdAssociado text,horaEmissao text);";

        // Each statement is a separate execSQL call because execSQL runs a single statement; the
        // tables are independent, so the order of creation carries no dependency.
        db.execSQL(table_cliente);
        db.execSQL(table_formapag);
        db.execSQL(table_tipopasse);
        db.execSQL(table_linhas);
        db.execSQL(table_secao);
        db.execSQL(table_horario);
        db.execSQL(table_mapa);
        db.execSQL(table_venda);
    }

    /**
     * Upgrades from a version below 3 discard all stored rows, sales included, and rebuild the
     * schema; an upgrade from version 3 or later leaves the file untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versões anteriores à 3 têm as tabelas recriadas
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINHAS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENTE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECOES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HORARIOS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_VENDAS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINHAS);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAPA);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORMAPAG);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIPOPASSE);
            // Re-runs the same CREATE statements, so after an upgrade the schema matches a fresh
            // install exactly.
            onCreate(db);
        }
    }

    /**
     * Looks up a formapag by exact descricao text. A new FormaPag is returned even when nothing
     * matches, carrying whatever defaults the model sets, so callers cannot tell "not found" from
     * a record with default values.
     */
    public FormaPag getFormaPagByDesc(String codigo) {
        FormaPag formapag = null;
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"idtippag", "codtippag", "descricao"};
        // The description is passed as a bound argument, so quotes or percent signs in it are
        // matched literally.
        cursor = database.query(TABLE_FORMAPAG, campos, "descricao=?", new String[]{codigo}, null, null, null);
        // Created before the cursor is checked so the method returns an object and not null on an
        // empty result.
        formapag = new FormaPag();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idtippagIndex = cursor.getColumnIndex("idtippag");
                int codtippagIndex = cursor.getColumnIndex("codtippag");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                // Every matching row is written into the same object, so with duplicate
                // descriptions the returned values are those of the last row the cursor yields.
                do {
                    // idtippag and codtippag are TEXT columns; getInt converts their text to an
                    // int, so a stored "3" comes back as 3.
                    int idtippagRvd = cursor.getInt(idtippagIndex);
                    int codtippagRvd = cursor.getInt(codtippagIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    formapag.setIdTipPag(idtippagRvd);
                    formapag.setCodTipPag(codtippagRvd);
                    formapag.setDescricao(descricaoRvd);


                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return formapag;
    }
    /**
     * Same mapping as getFormaPagByDesc but keyed on idtippag; a missing id also yields an object
     * with default fields, not null.
     */
    public FormaPag getFormaPagById(int codigo) {
        FormaPag formapag = null;
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"idtippag", "codtippag", "descricao"};
        // The int is spliced into the clause, giving for example idtippag=7. The column has TEXT
        // affinity and the literal has none, so SQLite compares it as the text '7', which is how
        // saveFormaPag stores an id of 7.
        cursor = database.query(TABLE_FORMAPAG, campos, "idtippag="+String.valueOf(codigo) , null, null, null, null);
        formapag = new FormaPag();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idtippagIndex = cursor.getColumnIndex("idtippag");
                int codtippagIndex = cursor.getColumnIndex("codtippag");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                do {
                    int idtippagRvd = cursor.getInt(idtippagIndex);
                    int codtippagRvd = cursor.getInt(codtippagIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    formapag.setIdTipPag(idtippagRvd);
                    formapag.setCodTipPag(codtippagRvd);
                    formapag.setDescricao(descricaoRvd);


                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return formapag;
    }
    /**
     * Looks up a tipopasse by exact descricao; like the other single lookups it returns a fresh
     * object on no match and keeps the last row on duplicates.
     */
    public TipoPasse getTipoPasseByDesc(String codigo) {
        TipoPasse tipopasse = null;
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"idtipopasse", "codigo", "descricao","maxpasse","tipo"};
        cursor = database.query(TABLE_TIPOPASSE, campos, "descricao=?", new String[]{codigo}, null, null, null);
        tipopasse = new TipoPasse();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idtipopasseIndex = cursor.getColumnIndex("idtipopasse");
                int codigoIndex = cursor.getColumnIndex("codigo");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int maxpasseIndex = cursor.getColumnIndex("maxpasse");
                int tipoIndex = cursor.getColumnIndex("tipo");


                do {
                    int idtipopasseRvd = cursor.getInt(idtipopasseIndex);
                    String codigoRvd = cursor.getString(codigoIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    // maxpasse is stored as text by saveTipoPasse and converted back to int here.
                    int maxpasseRvd = cursor.getInt(maxpasseIndex);
                    String tipoRvd = cursor.getString(tipoIndex);

                    tipopasse.setIdTipoPasse(idtipopasseRvd);
                    tipopasse.setCodTipoPasse(codigoRvd);
                    tipopasse.setDescricao(descricaoRvd);
                    tipopasse.setMaxpasse(maxpasseRvd);
                    tipopasse.setTipo(tipoRvd);


                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return tipopasse;
    }
    /**
     * Id-based variant of the tipopasse lookup; the clause is built as idtipopasse=N and relies on
     * the same text-affinity comparison as getFormaPagById.
     */
    public TipoPasse getTipoPasseById(int codigo) {
        TipoPasse tipopasse = null;
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"idtipopasse", "codigo", "descricao","maxpasse","tipo"};
        cursor = database.query(TABLE_TIPOPASSE, campos, "idtipopasse="+String.valueOf(codigo) , null, null, null, null);
        tipopasse = new TipoPasse();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idtipopasseIndex = cursor.getColumnIndex("idtipopasse");
                int codigoIndex = cursor.getColumnIndex("codigo");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int maxpasseIndex = cursor.getColumnIndex("maxpasse");
                int tipoIndex = cursor.getColumnIndex("tipo");


                do {
                    int idtipopasseRvd = cursor.getInt(idtipopasseIndex);
                    String codigoRvd = cursor.getString(codigoIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    int maxpasseRvd = cursor.getInt(maxpasseIndex);
                    String tipoRvd = cursor.getString(tipoIndex);

                    tipopasse.setIdTipoPasse(idtipopasseRvd);
                    tipopasse.setCodTipoPasse(codigoRvd);
                    tipopasse.setDescricao(descricaoRvd);
                    tipopasse.setMaxpasse(maxpasseRvd);
                    tipopasse.setTipo(tipoRvd);


                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return tipopasse;
    }
    /**
     * Looks up one linha by its exact codLinha, bound as an argument; no match gives an empty
     * Linha, duplicates give the last row.
     */
    public Linha getLinhaByCod(String codigo) {
        Linha linha = null;
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codLinha", "descricao", "prefixo"};
        cursor = database.query(TABLE_LINHAS, campos, "codLinha=?", new String[]{codigo}, null, null, null);
        linha = new Linha();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int prefixoIndex = cursor.getColumnIndex("prefixo");


                do {
                    String codLinhaRvd = cursor.getString(codLinhaIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    String prefixoRvd = cursor.getString(prefixoIndex);
                    linha.setCodLinha(codLinhaRvd);
                    linha.setDescricao(descricaoRvd);
                    linha.setPrefixo(prefixoRvd);


                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return linha;
    }
    /**
     * Looks up one secao by exact codSecao. The match is not restricted to a line, so if two lines
     * share a section code the last row read wins.
     */
    public Secao getSecaoByCod(String codigo) {
        Secao secao = null;
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = { "codSecao", "codLinha", "descricao", "vlrTarifa", "vlrSeguro","vlrPedagio", "origem", "destino", "km"};
        cursor = database.query(TABLE_SECOES, campos, "codSecao=?", new String[]{codigo}, null, null, null);
        secao = new Secao();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int codSecaoIndex = cursor.getColumnIndex("codSecao");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int origemIndex = cursor.getColumnIndex("origem");
                int destinoIndex = cursor.getColumnIndex("destino");
                int kmIndex = cursor.getColumnIndex("km");
                int tarifaIndex = cursor.getColumnIndex("vlrTarifa");
                int seguroIndex = cursor.getColumnIndex("vlrSeguro");
                int pedagioIndex = cursor.getColumnIndex("vlrPedagio");

                do {
                    String codSecaoRvd = cursor.getString(codSecaoIndex);
                    String codLinhaRvd = cursor.getString(codLinhaIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    String origemRvd = cursor.getString(origemIndex);
                    String destinoRvd = cursor.getString(destinoIndex);
                    // km is the integer column, read straight with getInt.
                    int kmRvd = cursor.getInt(kmIndex);
                    // The stored text is parsed with Double.valueOf, so "12.5" becomes 12.5; a
                    // NULL column reaches Double.valueOf as null and throws NullPointerException,
                    // aborting the lookup.
                    Double tarifaRvd = Double.valueOf(cursor.getString(tarifaIndex));
                    Double seguroRvd = Double.valueOf(cursor.getString(seguroIndex));
                    Double pedagioRvd = Double.valueOf(cursor.getString(pedagioIndex));

                    secao.setCodSecao(codSecaoRvd);
                    secao.setCodLinha(codLinhaRvd);
                    secao.setDescricao(descricaoRvd);
                    secao.setOrigem(origemRvd);
                    secao.setDestino(destinoRvd);
                    secao.setKm(kmRvd);
                    secao.setVlrSeguro(seguroRvd);
                    secao.setVlrPedagio(pedagioRvd);
                    secao.setVlrTarifa(tarifaRvd);


                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return secao;
    }




    // Gera o próximo número de bilhete no formato [AAMMDD][sequência de 3 dígitos]
    public String gerarProximoNumBilhete() {
        // Works on its own helper instance. The value is computed from existing rows only, so two
        // calls made before a saveVenda both return the same number.
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();

        // Prefix is today's date as six digits in the device's default time zone, so numbering
        // restarts at each local midnight.
        String dataPrefixo = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date());

        // Verifica maior número sequencial para o prefixo de data
        Cursor cursor = database.rawQuery("SELECT numBilhete FROM venda WHERE numBilhete LIKE  '" + dataPrefixo + "%' ORDER BY numBilhete DESC LIMIT 1", null);

        // Default when no ticket with today's prefix exists yet, giving the prefix followed by
        // 001.
        int proximo = 1;
        String seqStr;
        // The query orders the matching numBilhete values as text, descending, and keeps one, so
        // the first row is the highest for today while every suffix has the same three-digit
        // width.
        if (cursor.moveToFirst()) {
            String ultimoNumBilhete = cursor.getString(0);
            // Drops the six-digit prefix. For a stored value made of the prefix and "041" this
            // leaves "041", which parses to 41 and gives a next value of 42.
            seqStr = ultimoNumBilhete.substring(dataPrefixo.length());
            try {
                int ultimaSeq = Integer.parseInt(seqStr);
                proximo = ultimaSeq + 1;
            } catch (NumberFormatException e) {
                // Erro de parse, reinicia a sequência
                proximo = 1;
            }
        }
        // After closing, the number is rebuilt as prefix plus the sequence padded with zeros to
        // three digits, so 42 becomes "042" and 7 becomes "007"; a sequence of 1000 or more is
        // printed unpadded at full width.
        cursor.close();

        // Monta o próximo número
        return dataPrefixo + String.format(Locale.getDefault(), "%03d", proximo);
    }

    /**
     * Fetches one venda by numBilhete and copies the selected columns into a new Venda. TipoPasse,
     * Obs, nomePax, doctoPax and IdAssociado are not selected, so those fields keep the model's
     * defaults.
     */
    public Venda getVendaByCod(String codigo) {
        Venda venda = null;
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        // Selection list fixes which Venda fields are filled; a name added here also needs a
        // getColumnIndex and a setter call below, or it is read and discarded.
        String[] campos = {"serie", "dataViagem", "codLinha", "codSecao", "hora", "lugar", "tipoPax", "vlTarifa", "vlSeg", "vlPedagio", "txEmbarque", "situacao", "data", "numBilhete",
                "vltBagagem", "idaVolta", "horaEmissao", "codCliente", "passeNum", "passeRG", "passeDtValida", "passeCPF", "passeNome", "numChave", "idTipPag", "IdFunc", "codVeiculo"};
        cursor = database.query(TABLE_VENDAS, campos, "numBilhete=?", new String[]{codigo}, null, null, null);
        venda = new Venda();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int serieIndex = cursor.getColumnIndex("serie");
                int dataViagemIndex = cursor.getColumnIndex("dataViagem");
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int codSecaoIndex = cursor.getColumnIndex("codSecao");
                int horaIndex = cursor.getColumnIndex("hora");
                int lugarIndex = cursor.getColumnIndex("lugar");
                int tipoPaxIndex = cursor.getColumnIndex("tipoPax");
                int vlTarifaIndex = cursor.getColumnIndex("vlTarifa");
                int vlSegIndex = cursor.getColumnIndex("vlSeg");
                int vlPedagioIndex = cursor.getColumnIndex("vlPedagio");
                int txEmbarqueIndex = cursor.getColumnIndex("txEmbarque");
                int situacaoIndex = cursor.getColumnIndex("situacao");
                int dataIndex = cursor.getColumnIndex("data");
                int numBilheteIndex = cursor.getColumnIndex("numBilhete");
                int vltBagagemIndex = cursor.getColumnIndex("vltBagagem");
                int idaVoltaIndex = cursor.getColumnIndex("idaVolta");
                int horaEmissaoIndex = cursor.getColumnIndex("horaEmissao");
                int codClienteIndex = cursor.getColumnIndex("codCliente");
                int passeNumIndex = cursor.getColumnIndex("passeNum");
                int passeRGIndex = cursor.getColumnIndex("passeRG");
                int passeDtValidaIndex = cursor.getColumnIndex("passeDtValida");
                int passeCPFIndex = cursor.getColumnIndex("passeCPF");
                int passeNomeIndex = cursor.getColumnIndex("passeNome");
                int codVeiculoIndex = cursor.getColumnIndex("codVeiculo");
                int numChaveIndex = cursor.getColumnIndex("numChave");
                int idTipPagIndex = cursor.getColumnIndex("idTipPag");
                int IdFuncIndex = cursor.getColumnIndex("IdFunc");



                do {
                    String serieRvd = cursor.getString(serieIndex);

                    String codLinhaRvd = cursor.getString(codLinhaIndex);
                    String codSecaoRvd = cursor.getString(codSecaoIndex);
                    String horaRvd = cursor.getString(horaIndex);
                    String lugarRvd = cursor.getString(lugarIndex);
                    String tipoPaxRvd = cursor.getString(tipoPaxIndex);
                    // Amounts come back through Double.valueOf on the stored text; any NULL among
                    // vlTarifa, vlSeg, vlPedagio, txEmbarque or vltBagagem throws
                    // NullPointerException here.
                    Double vlTarifaRvd = Double.valueOf(cursor.getString(vlTarifaIndex));
                    Double vlSegRvd = Double.valueOf(cursor.getString(vlSegIndex));
                    Double vlPedagioRvd = Double.valueOf(cursor.getString(vlPedagioIndex));
                    Double txEmbarqueRvd = Double.valueOf(cursor.getString(txEmbarqueIndex));
                    String situacaoRvd = cursor.getString(situacaoIndex);
                    String numBilheteRvd = cursor.getString(numBilheteIndex);
                    String horaEmissaoRvd = cursor.getString(horaEmissaoIndex);
                    Double vltBagagemRvd = Double.valueOf(cursor.getString(vltBagagemIndex));
                    String idaVoltaRvd = cursor.getString(idaVoltaIndex);
                    String codClienteRvd = cursor.getString(codClienteIndex);
                    String passeNumRvd = cursor.getString(passeNumIndex);
                    String passeRGRvd = cursor.getString(passeRGIndex);
                    String passeDtValidaRvd = cursor.getString(passeDtValidaIndex);
                    String passeCPFRvd = cursor.getString(passeCPFIndex);
                    String passeNomeRvd = cursor.getString(passeNomeIndex);
                    String numChaveRvd = cursor.getString(numChaveIndex);
                    String codVeiculoRvd = cursor.getString(codVeiculoIndex);
                    // idTipPag and IdFunc are TEXT columns converted to int by getInt.
                    int idTipPagRvd = cursor.getInt(idTipPagIndex);
                    int IdFuncRvd = cursor.getInt(IdFuncIndex);

                    venda.setSerie(serieRvd);

                    // data holds epoch milliseconds as text, for example "1000" becomes a Date one
                    // second after the epoch; a NULL value makes Long.parseLong throw
                    // NumberFormatException.
                    venda.setData(new Date(Long.parseLong(cursor.getString(dataIndex))));
                    venda.setCodLinha(codLinhaRvd);
                    venda.setCodSecao(codSecaoRvd);
                    venda.setHora(horaRvd);
                    venda.setLugar(lugarRvd);
                    venda.setTipoPax(tipoPaxRvd);
                    venda.setVlTarifa(vlTarifaRvd);
                    venda.setTxEmbarque(txEmbarqueRvd);
                    venda.setVlSeg(vlSegRvd);
                    venda.setVlPedagio(vlPedagioRvd);
                    venda.setSituacao(situacaoRvd);
                    // dataViagem is decoded the same way as data; both were written as getTime()
                    // text by saveVenda or alteraVenda.
                    venda.setDataViagem(new Date(Long.parseLong(cursor.getString(dataViagemIndex))));
                    venda.setNumBilhete(numBilheteRvd);
                    venda.setVlrBagagam(vltBagagemRvd);
                    venda.setIdaVolta(idaVoltaRvd);
                    venda.setHoraEmissao(horaEmissaoRvd);
                    venda.setCodCliente(codClienteRvd);
                    venda.setPasseNum(passeNumRvd);
                    venda.setPasseRG(passeRGRvd);
                    venda.setPasseDtValida(passeDtValidaRvd);
                    venda.setPasseCPF(passeCPFRvd);
                    venda.setPasseNome(passeNomeRvd);
                    venda.setCodVeiculo(codVeiculoRvd);
                    venda.setNumChave(numChaveRvd);
                    venda.setIdTipPag(idTipPagRvd);
                    venda.setIdFunc(IdFuncRvd);


                } while (cursor.moveToNext());

                cursor.close();
                db.close();


            }
        }
        return venda;
    }

    /**
     * Returns lines whose descricao contains the given text, sorted by descricao, then narrowed by
     * abrangencia: "V" keeps only codes containing an uppercase R, "I" keeps only codes without
     * one, and any other value keeps all.
     */
    public List<Linha> getAllLinhasByDesc(String descricao, String abrangencia) {
        List<Linha> linhas = new ArrayList<Linha>();
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codLinha", "descricao", "prefixo"};
        // Wrapping the argument in % signs makes this a substring match; with an empty descricao
        // the pattern is "%%" and every non-null description matches.
        cursor = database.query(TABLE_LINHAS, campos, "descricao LIKE ?", new String[]{"%" + descricao + "%"}, null, null, "descricao");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int prefixoIndex = cursor.getColumnIndex("prefixo");


                do {
                    Linha linha = new Linha();
                    String codLinhaRvd = cursor.getString(codLinhaIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    String prefixoRvd = cursor.getString(prefixoIndex);
                    linha.setCodLinha(codLinhaRvd);
                    linha.setDescricao(descricaoRvd);
                    linha.setPrefixo(prefixoRvd);
                    // continue inside a do-while jumps to the moveToNext condition, so a rejected
                    // row is skipped and the cursor still advances. For example, with "V",
                    // codLinha "12R" is kept and "12" is dropped.
                    if (abrangencia.equals("V")) {
                        if(codLinhaRvd.indexOf("R") < 0)
                            continue;
                    }
                    if (abrangencia.equals("I")) {
                        if(codLinhaRvd.indexOf("R") > -1)
                            continue;
                    }

                    linhas.add(linha);

                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return linhas;
    }

    /**
     * Lists every cliente sorted by nome; an empty table gives an empty list, not null.
     */
    public List<Cliente> getAllClientes() {
        List<Cliente> clientes = new ArrayList<Cliente>();

        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codCliente", "nome"};
        // Sorting happens in SQLite using its default binary collation, so uppercase names sort
        // before lowercase ones.
        cursor = database.query(TABLE_CLIENTE, campos, null, null, null, null, "nome");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int codclienteIndex = cursor.getColumnIndex("codCliente");
                int nomeIndex = cursor.getColumnIndex("nome");
                do {
                    Cliente p = new Cliente();

                    String codCliente = cursor.getString(codclienteIndex);
                    String nome = cursor.getString(nomeIndex);
                    p.setCodCliente(codCliente);
                    p.setNome(nome);
                    clientes.add(p);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return clientes;
    }

    /**
     * Returns clientes whose nome contains the text Desc, sorted by nome; SQLite LIKE ignores case
     * for ASCII letters, so "ana" also matches "ANA".
     */
    public List<Cliente> getAllClientesByNome(String Desc) {
        List<Cliente> clientes = new ArrayList<Cliente>();
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codCliente", "nome"};

        cursor = database.query(TABLE_CLIENTE, campos, "nome LIKE ?", new String[]{"%" + Desc + "%"}, null, null, "nome");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int codclienteIndex = cursor.getColumnIndex("codCliente");
                int nomeIndex = cursor.getColumnIndex("nome");
                do {
                    Cliente p = new Cliente();

                    String codCliente = cursor.getString(codclienteIndex);
                    String nome = cursor.getString(nomeIndex);
                    p.setCodCliente(codCliente);
                    p.setNome(nome);
                    clientes.add(p);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return clientes;
    }
    /**
     * Lists all payment forms ordered by codtippag.
     */
    public List<FormaPag> getAllFormaPag() {
        List<FormaPag> formapag = new ArrayList<FormaPag>();

        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"idtippag", "codtippag", "descricao"};
        // codtippag is a TEXT column, so this ordering is textual: "10" sorts before "9".
        cursor = database.query(TABLE_FORMAPAG, campos, null, null, null, null, "codtippag");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idtippagIndex = cursor.getColumnIndex("idtippag");
                int codtippagIndex = cursor.getColumnIndex("codtippag");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                do {
                    FormaPag p = new FormaPag();

                    int idtippagRvd = cursor.getInt(idtippagIndex);
                    int codtippagRvd = cursor.getInt(codtippagIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    p.setIdTipPag(idtippagRvd);
                    p.setCodTipPag(codtippagRvd);
                    p.setDescricao(descricaoRvd);


                    formapag.add(p);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return formapag;
    }

    /**
     * Lists all pass types ordered by idtipopasse, with maxpasse converted to int for each row.
     */
    public List<TipoPasse> getAllTipoPasse() {
        List<TipoPasse> tipopasse = new ArrayList<TipoPasse>();

        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"idtipopasse", "codigo", "descricao","maxpasse","tipo"};
        // Ordering by the TEXT column idtipopasse is textual as well, so "10" precedes "2".
        cursor = database.query(TABLE_TIPOPASSE, campos, null, null, null, null, "idtipopasse");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idtipopasseIndex = cursor.getColumnIndex("idtipopasse");
                int codigoIndex = cursor.getColumnIndex("codigo");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int maxpasseIndex = cursor.getColumnIndex("maxpasse");
                int tipoIndex = cursor.getColumnIndex("tipo");


                do {
                    TipoPasse p = new TipoPasse();

                    int idtipopasseRvd = cursor.getInt(idtipopasseIndex);
                    String codigoRvd = cursor.getString(codigoIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    int maxpasseRvd = cursor.getInt(maxpasseIndex);
                    String tipoRvd = cursor.getString(tipoIndex);

                    p.setIdTipoPasse(idtipopasseRvd);
                    p.setCodTipoPasse(codigoRvd);
                    p.setDescricao(descricaoRvd);
                    p.setMaxpasse(maxpasseRvd);
                    p.setTipo(tipoRvd);

                    tipopasse.add(p);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return tipopasse;
    }

    /**
     * Searches sections whose origem or codSecao contains desc, optionally limited to one line,
     * ordered by km ascending. When cod is null or "0" the abrangencia filter on the line code
     * applies, as in getAllLinhasByDesc.
     */
    public List<Secao> getAllSecoessByDesc(String desc, String cod, String abrangencia) {

        List<Secao> secoes = new ArrayList<Secao>();
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = { "codSecao", "codLinha", "descricao", "vlrTarifa", "vlrSeguro","vlrPedagio", "origem", "destino", "km"};
        String query;
        String[] args;

        abrangencia.equals("I");

        // A null, empty or "0" cod means "all lines": only the two substring conditions are used.
        if (cod == null || cod.equals("") || cod.equals("0")) {

            query = "(origem LIKE ? or codSecao like ?)";
            args = new String[]{"%" + desc + "%", "%" + desc + "%"};
        }
        else {
            // With a line code, the same pattern is bound twice, once for origem and once for
            // codSecao, followed by the exact codLinha.
            query = "(origem LIKE ? or codSecao like ?) and codLinha=?";
            args = new String[]{"%" + desc + "%", "%" + desc + "%", cod};
        }

        // km is an INTEGER column, so this ordering is numeric: 9 sorts before 10.
        cursor = database.query(TABLE_SECOES, campos, query, args, null, null, "km");
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int codSecaoIndex = cursor.getColumnIndex("codSecao");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int origemIndex = cursor.getColumnIndex("origem");
                int destinoIndex = cursor.getColumnIndex("destino");
                int kmIndex = cursor.getColumnIndex("km");
                int tarifaIndex = cursor.getColumnIndex("vlrTarifa");
                int seguroIndex = cursor.getColumnIndex("vlrSeguro");
                int pedagioIndex = cursor.getColumnIndex("vlrPedagio");


                do {
                    Secao secao = new Secao();
                    String codSecaoRvd = cursor.getString(codSecaoIndex);
                    String codLinhaRvd = cursor.getString(codLinhaIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    String origemRvd = cursor.getString(origemIndex);
                    String destinoRvd = cursor.getString(destinoIndex);
                    int kmRvd = cursor.getInt(kmIndex);
                    // Same Double.valueOf decoding as getSecaoByCod; a NULL fare, insurance or
                    // toll column throws here and ends the listing.
                    Double tarifaRvd = Double.valueOf(cursor.getString(tarifaIndex));
                    Double seguroRvd = Double.valueOf(cursor.getString(seguroIndex));
                    Double pedagioRvd = Double.valueOf(cursor.getString(pedagioIndex));

                    secao.setCodSecao(codSecaoRvd);
                    secao.setCodLinha(codLinhaRvd);
                    secao.setDescricao(descricaoRvd);
                    secao.setOrigem(origemRvd);
                    secao.setDestino(destinoRvd);
                    secao.setKm(kmRvd);
                    secao.setVlrSeguro(seguroRvd);
                    secao.setVlrPedagio(pedagioRvd);
                    secao.setVlrTarifa(tarifaRvd);

                    // The line-code filter runs only for cod null or "0". An empty cod widens the
                    // query like "0" but lets rows from both groups through.
                    if (cod == null || cod.equals("0")) {
                        if(abrangencia.equals("V") && codLinhaRvd.indexOf("R") < 0)
                            continue;
                        if (abrangencia.equals("I") && codLinhaRvd.indexOf("R") > -1)
                            continue;
                    }


                    secoes.add(secao);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return secoes;
    }

    /**
     * Lists every horario of one line in the order the table yields them, as no ORDER BY is given.
     */
    public List<Horario> getAllHorarios(String codLinha) {

        List<Horario> horarios = new ArrayList<Horario>();
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codLinha", "horaSaida", "IdaVolta", "veiculo"};


        // codLinha is bound as an argument; a code matching nothing gives an empty list.
        cursor = database.query(TABLE_HORARIOS, campos, "codLinha=?", new String[]{codLinha}, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int horaIndex = cursor.getColumnIndex("horaSaida");
                int codlinhaIndex = cursor.getColumnIndex("codLinha");
                int idaVoltaIndex = cursor.getColumnIndex("IdaVolta");
                int veiculoIndex = cursor.getColumnIndex("veiculo");



                do {
                    Horario horario = new Horario();
                    String horaRvd = cursor.getString(horaIndex);
                    String codlinhaRvd = cursor.getString(codlinhaIndex);
                    String idaVoltaRvd = cursor.getString(idaVoltaIndex);
                    String veiculoRvd = cursor.getString(veiculoIndex);


                    horario.setCodLinha(codlinhaRvd);
                    horario.setHoraSaida(horaRvd);
                    horario.setIdaVolta(idaVoltaRvd);
                    horario.setVeiculo(veiculoRvd);


                    horarios.add(horario);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return horarios;
    }

    /**
     * Like getAllHorarios but also requires an exact IdaVolta value, so both arguments must match
     * the stored text exactly.
     */
    public List<Horario> getHorariosByLinha(String codLinha, String idaVolta) {
        List<Horario> horarios = new ArrayList<Horario>();
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codLinha", "horaSaida", "IdaVolta", "veiculo"};
        // Both conditions are bound arguments; the column name IdaVolta is matched
        // case-insensitively by SQLite, as are all identifiers.
        cursor = database.query(TABLE_HORARIOS, campos, "codLinha=? and IdaVolta=?", new String[]{codLinha, idaVolta}, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int horaIndex = cursor.getColumnIndex("horaSaida");
                int codlinhaIndex = cursor.getColumnIndex("codLinha");
                int idaVoltaIndex = cursor.getColumnIndex("IdaVolta");
                int veiculoIndex = cursor.getColumnIndex("veiculo");



                do {
                    Horario horario = new Horario();
                    String horaRvd = cursor.getString(horaIndex);
                    String codlinhaRvd = cursor.getString(codlinhaIndex);
                    String idaVoltaRvd = cursor.getString(idaVoltaIndex);
                    String veiculoRvd = cursor.getString(veiculoIndex);


                    horario.setCodLinha(codlinhaRvd);
                    horario.setHoraSaida(horaRvd);
                    horario.setIdaVolta(idaVoltaRvd);
                    horario.setVeiculo(veiculoRvd);



                    horarios.add(horario);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }

        return horarios;
    }

    /**
     * Finds viagemcobrador rows for one line and departure hora whose data timestamp lies within
     * the calendar day given as dd/MM/yyyy text.
     */
    public List<ViagemCobrador> getAllMapa(String codLinha, String data, String hora) {

        List<ViagemCobrador> viagens = new ArrayList<ViagemCobrador>();
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = { "codLinha", "codMotorista", "codCobrador", "ondometroInicial", "dtViagem","data", "hora", "codVeiculo", "idaVolta"};
        Date dataDtIni = new Date();
        Date dataDtFin = new Date();
        // Turns the day into millisecond bounds from its first to its last second in the default
        // time zone. If parsing fails, the stack trace is printed and both bounds stay at the
        // moment they were created, a window of a few milliseconds that matches almost nothing.
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtIni = format.parse(data + " 00:00:00");
            format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtFin = format.parse(data + " 23:59:59");

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The bounds are bound as text and data is a TEXT column, so BETWEEN compares strings;
        // this matches numeric order because the compared millisecond strings have the same number
        // of digits.
        cursor = database.query(TABLE_MAPA,campos,"codlinha = ? and hora = ? and data between ? AND ?",
                new String[]{codLinha, hora, String.valueOf(dataDtIni.getTime()), String.valueOf(dataDtFin.getTime())},null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int horaIndex = cursor.getColumnIndex("hora");
                int codlinhaIndex = cursor.getColumnIndex("codLinha");
                int idaVoltaIndex = cursor.getColumnIndex("idaVolta");
                int codMotoristaIndex = cursor.getColumnIndex("codMotorista");
                int codCobradorIndex = cursor.getColumnIndex("codCobrador");
                int codVeiculoIndex = cursor.getColumnIndex("codVeiculo");
                int dtViagemIndex = cursor.getColumnIndex("dtViagem");
                int dataIndex = cursor.getColumnIndex("data");
                int ondometroInicialIndex = cursor.getColumnIndex("ondometroInicial");
                do {
                    ViagemCobrador viagem = new ViagemCobrador();
                    String horaRvd = cursor.getString(horaIndex);
                    String codlinhaRvd = cursor.getString(codlinhaIndex);
                    String idaVoltaRvd = cursor.getString(idaVoltaIndex);
                    String codVeiculoRvd = cursor.getString(codVeiculoIndex);
                    String codMotoristaRvd = cursor.getString(codMotoristaIndex);
                    String codCobradorRvd = cursor.getString(codCobradorIndex);
                    // ondometroInicial is TEXT; getInt converts it, so "15320" becomes 15320.
                    int ondometroInicialRvd = cursor.getInt(ondometroInicialIndex);
                    String dtViagemRvd= cursor.getString(dtViagemIndex);
                    // data was written by saveViagem as getTime() text and is turned back into a
                    // Date here; a NULL would throw NumberFormatException from Long.parseLong.
                    Date dataRvd = new Date(Long.parseLong(cursor.getString(dataIndex)));
                    viagem.setCodLinha(codlinhaRvd);
                    viagem.setHora(horaRvd);
                    viagem.setIdaVolta(idaVoltaRvd);
                    viagem.setcodVeiculo(codVeiculoRvd);
                    viagem.setCodMotorista(codMotoristaRvd);
                    viagem.setCodCobrador(codCobradorRvd);
                    viagem.setOndometroInicial(ondometroInicialRvd);
                    viagem.setDtViagem(dtViagemRvd);
                    viagem.setData(dataRvd);
                    viagens.add(viagem);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return viagens;
    }

    /**
     * Returns every linha with no filter and no ordering; used where the whole list is needed.
     */
    public List<Linha> getAllLinha() {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codLinha", "descricao", "prefixo"};
        cursor = database.query(TABLE_LINHAS, campos, null, null, null, null, null);
        List<Linha> linhas = new ArrayList<Linha>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int prefixoIndex = cursor.getColumnIndex("prefixo");


                do {
                    Linha linha = new Linha();
                    String codLinhaRvd = cursor.getString(codLinhaIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    String prefixoRvd = cursor.getString(prefixoIndex);
                    linha.setCodLinha(codLinhaRvd);
                    linha.setDescricao(descricaoRvd);
                    linha.setPrefixo(prefixoRvd);

                    linhas.add(linha);

                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return linhas;
    }
    /**
     * Returns all lines filtered only by abrangencia: "V" keeps codes containing an uppercase R,
     * "I" keeps codes without one, other values keep all.
     */
    public List<Linha> getAllLinhaIdaVolta(String abrangencia) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codLinha", "descricao", "prefixo"};
        cursor = database.query(TABLE_LINHAS, campos, null, null, null, null, null);
        List<Linha> linhas = new ArrayList<Linha>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int prefixoIndex = cursor.getColumnIndex("prefixo");


                do {
                    Linha linha = new Linha();
                    String codLinhaRvd = cursor.getString(codLinhaIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    String prefixoRvd = cursor.getString(prefixoIndex);
                    linha.setCodLinha(codLinhaRvd);
                    linha.setDescricao(descricaoRvd);
                    linha.setPrefixo(prefixoRvd);
                    // The two checks are exclusive, so at most one applies; continue skips the add
                    // and proceeds to moveToNext.
                    if (abrangencia.equals("V")) {
                        if(codLinhaRvd.indexOf("R") < 0)
                            continue;
                    }
                    if (abrangencia.equals("I")) {
                        if(codLinhaRvd.indexOf("R") > -1)
                            continue;
                    }


                    linhas.add(linha);

                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return linhas;
    }

    /**
     * Returns every linha row, unfiltered and unordered, exactly as getAllLinha does.
     */
    public List<Linha> getAllDestinos(R.string origem) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"codLinha", "descricao", "prefixo"};
        cursor = database.query(TABLE_LINHAS, campos, null, null, null, null, null);
        List<Linha> destinos = new ArrayList<Linha>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int descricaoIndex = cursor.getColumnIndex("descricao");
                int prefixoIndex = cursor.getColumnIndex("prefixo");


                do {
                    Linha linha = new Linha();
                    String codLinhaRvd = cursor.getString(codLinhaIndex);
                    String descricaoRvd = cursor.getString(descricaoIndex);
                    String prefixoRvd = cursor.getString(prefixoIndex);
                    linha.setCodLinha(codLinhaRvd);
                    linha.setDescricao(descricaoRvd);
                    linha.setPrefixo(prefixoRvd);

                    destinos.add(linha);

                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return destinos;
    }

    /**
     * "T" is the marker for "no filter" in the overload below, so this returns every venda.
     */
    public List<Venda> getAllVendas() {
        return getAllVendas("T");
    }

    /**
     * Lists vendas, either all of them ("T") or those whose situacao equals filtro exactly. A
     * situacao stored as the literal "T" therefore cannot be selected on its own.
     */
    public List<Venda> getAllVendas(String filtro) {

        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"serie", "dataViagem", "codLinha", "codSecao", "hora", "lugar", "tipoPax", "vlTarifa", "vlSeg", "vlPedagio", "txEmbarque", "situacao", "data", "numBilhete",
                "vltBagagem", "idaVolta", "horaEmissao", "codCliente", "passeNum", "passeRG", "passeDtValida", "passeCPF", "passeNome", "numChave", "idTipPag", "TipoPasse", "Obs", "IdFunc", "codVeiculo"};
        String[] filtros = {filtro};
        // equals on filtro throws NullPointerException for a null argument; callers pass "T" or a
        // status string.
        if (filtro.equals("T")) {
            cursor = database.query(TABLE_VENDAS, campos, null, null, null, null, null);
        }
        else {
            // The status is passed as a bound argument, so the comparison is exact and
            // case-sensitive.
            cursor = database.query(TABLE_VENDAS, campos, "situacao=?", filtros, null, null, null);
        }
        List<Venda> vendas = new ArrayList<Venda>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int serieIndex = cursor.getColumnIndex("serie");
                int dataViagemIndex = cursor.getColumnIndex("dataViagem");
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int codSecaoIndex = cursor.getColumnIndex("codSecao");
                int horaIndex = cursor.getColumnIndex("hora");
                int lugarIndex = cursor.getColumnIndex("lugar");
                int tipoPaxIndex = cursor.getColumnIndex("tipoPax");
                int vlTarifaIndex = cursor.getColumnIndex("vlTarifa");
                int vlSegIndex = cursor.getColumnIndex("vlSeg");
                int vlPedagioIndex = cursor.getColumnIndex("vlPedagio");
                int txEmbarqueIndex = cursor.getColumnIndex("txEmbarque");
                int situacaoIndex = cursor.getColumnIndex("situacao");
                int dataIndex = cursor.getColumnIndex("data");
                int numBilheteIndex = cursor.getColumnIndex("numBilhete");
                int vltBagagemIndex = cursor.getColumnIndex("vltBagagem");
                int idaVoltaIndex = cursor.getColumnIndex("idaVolta");
                int horaEmissaoIndex = cursor.getColumnIndex("horaEmissao");
                int codClienteIndex = cursor.getColumnIndex("codCliente");
                int passeNumIndex = cursor.getColumnIndex("passeNum");
                int passeRGIndex = cursor.getColumnIndex("passeRG");
                int passeDtValidaIndex = cursor.getColumnIndex("passeDtValida");
                int passeCPFIndex = cursor.getColumnIndex("passeCPF");
                int passeNomeIndex = cursor.getColumnIndex("passeNome");
                int codVeiculoIndex = cursor.getColumnIndex("codVeiculo");
                int numChaveIndex = cursor.getColumnIndex("numChave");
                int idTipPagIndex = cursor.getColumnIndex("idTipPag");
                int TipoPasseIndex = cursor.getColumnIndex("TipoPasse");
                int ObsIndex = cursor.getColumnIndex("Obs");
                int IdFuncIndex = cursor.getColumnIndex("IdFunc");


                // Each row gets its own Venda, unlike the single lookups, so the list holds one
                // object per stored row, duplicates included.
                do {
                    Venda venda = new Venda();
                    venda.setSerie(cursor.getString(serieIndex));

                    // Millisecond text in data and dataViagem is decoded through Long.parseLong;
                    // amounts go through Double.valueOf, with the same NULL behavior as
                    // getVendaByCod.
                    venda.setData(new Date(Long.parseLong(cursor.getString(dataIndex))));
                    venda.setCodLinha(cursor.getString(codLinhaIndex));
                    venda.setCodSecao(cursor.getString(codSecaoIndex));
                    venda.setHora(cursor.getString(horaIndex));
                    venda.setLugar(cursor.getString(lugarIndex));
                    venda.setTipoPax(cursor.getString(tipoPaxIndex));
                    venda.setVlTarifa(Double.valueOf(cursor.getString(vlTarifaIndex)));
                    venda.setTxEmbarque(Double.valueOf(cursor.getString(txEmbarqueIndex)));
                    venda.setVlSeg(Double.valueOf(cursor.getString(vlSegIndex)));
                    venda.setVlPedagio(Double.valueOf(cursor.getString(vlPedagioIndex)));
                    venda.setSituacao(cursor.getString(situacaoIndex));
                    venda.setDataViagem(new Date(Long.parseLong(cursor.getString(dataViagemIndex))));
                    venda.setNumBilhete(cursor.getString(numBilheteIndex));
                    venda.setVlrBagagam(Double.valueOf(cursor.getString(vltBagagemIndex)));
                    venda.setIdaVolta(cursor.getString(idaVoltaIndex));
                    venda.setHoraEmissao(cursor.getString(horaEmissaoIndex));
                    venda.setCodCliente(cursor.getString(codClienteIndex));
                    venda.setPasseNum(cursor.getString(passeNumIndex));
                    venda.setPasseRG(cursor.getString(passeRGIndex));
                    venda.setPasseDtValida(cursor.getString(passeDtValidaIndex));
                    venda.setPasseCPF(cursor.getString(passeCPFIndex));
                    venda.setPasseNome(cursor.getString(passeNomeIndex));
                    venda.setCodVeiculo(cursor.getString(codVeiculoIndex));
                    venda.setNumChave(cursor.getString(numChaveIndex));
                    venda.setIdTipPag(cursor.getInt(idTipPagIndex));
                    venda.setIdTipPag(cursor.getInt(idTipPagIndex));
                    // TipoPasse and Obs are selected in this query, so unlike getVendaByCod these
                    // fields are filled.
                    venda.setTipoPasse(cursor.getString(TipoPasseIndex));
                    venda.setIdFunc(cursor.getInt(IdFuncIndex));
                    venda.setObs(cursor.getString(ObsIndex));
                    vendas.add(venda);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return vendas;
    }

    /**
     * Lists vendas whose dataViagem falls on the given dd/MM/yyyy day, all lines and statuses
     * together; codVeiculo is not selected, so that field is left at the model's default.
     */
    public List<Venda> getAllVendasByDia(
            String dataViagem) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"serie", "dataViagem", "codLinha", "codSecao", "hora", "lugar", "tipoPax", "vlTarifa", "vlSeg", "vlPedagio", "txEmbarque", "situacao", "data", "numBilhete",
                "vltBagagem", "idaVolta", "horaEmissao", "codCliente", "passeNum", "passeRG", "passeDtValida", "passeCPF", "passeNome", "numChave", "idTipPag", "TipoPasse", "IdFunc", "Obs"};
        Date dataDtIni = new Date();
        Date dataDtFin = new Date();
        // Same day-bound construction as getAllMapa; on a parse failure the printed exception
        // leaves a window of a few milliseconds around the call.
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtIni = format.parse(dataViagem + " 00:00:00");
            format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtFin = format.parse(dataViagem + " 23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DataViagem refers to the dataViagem column, since SQLite identifiers ignore case; the
        // text bounds work for the same equal-digit-count reason as in getAllMapa.
        cursor = database.query(TABLE_VENDAS, campos, "(DataViagem between ? AND ?)", new String[]{
                String.valueOf(dataDtIni.getTime()), String.valueOf(dataDtFin.getTime())}, null, null, null);


        List<Venda> vendas = new ArrayList<Venda>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int serieIndex = cursor.getColumnIndex("serie");
                int dataViagemIndex = cursor.getColumnIndex("dataViagem");
                int codLinhaIndex = cursor.getColumnIndex("codLinha");
                int codSecaoIndex = cursor.getColumnIndex("codSecao");
                int horaIndex = cursor.getColumnIndex("hora");
                int lugarIndex = cursor.getColumnIndex("lugar");
                int tipoPaxIndex = cursor.getColumnIndex("tipoPax");
                int vlTarifaIndex = cursor.getColumnIndex("vlTarifa");
                int vlSegIndex = cursor.getColumnIndex("vlSeg");
                int vlPedagioIndex = cursor.getColumnIndex("vlPedagio");
                int txEmbarqueIndex = cursor.getColumnIndex("txEmbarque");
                int situacaoIndex = cursor.getColumnIndex("situacao");
                int dataIndex = cursor.getColumnIndex("data");
                int numBilheteIndex = cursor.getColumnIndex("numBilhete");
                int vltBagagemIndex = cursor.getColumnIndex("vltBagagem");
                int idaVoltaIndex = cursor.getColumnIndex("idaVolta");
                int horaEmissaoIndex = cursor.getColumnIndex("horaEmissao");
                int codClienteIndex = cursor.getColumnIndex("codCliente");
                int passeNumIndex = cursor.getColumnIndex("passeNum");
                int passeRGIndex = cursor.getColumnIndex("passeRG");
                int passeDtValidaIndex = cursor.getColumnIndex("passeDtValida");
                int passeCPFIndex = cursor.getColumnIndex("passeCPF");
                int passeNomeIndex = cursor.getColumnIndex("passeNome");
                int numChaveIndex = cursor.getColumnIndex("numChave");
                int idTipPagIndex = cursor.getColumnIndex("idTipPag");
                int IdFuncIndex = cursor.getColumnIndex("IdFunc");
                int TipoPasseIndex = cursor.getColumnIndex("TipoPasse");
                int ObsIndex = cursor.getColumnIndex("Obs");




                do {
                    Venda venda = new Venda();
                    venda.setSerie(cursor.getString(serieIndex));

                    venda.setData(new Date(Long.parseLong(cursor.getString(dataIndex))));
                    venda.setCodLinha(cursor.getString(codLinhaIndex));
                    venda.setCodSecao(cursor.getString(codSecaoIndex));
                    venda.setHora(cursor.getString(horaIndex));
                    venda.setLugar(cursor.getString(lugarIndex));
                    venda.setTipoPax(cursor.getString(tipoPaxIndex));
                    venda.setVlTarifa(Double.valueOf(cursor.getString(vlTarifaIndex)));
                    venda.setTxEmbarque(Double.valueOf(cursor.getString(txEmbarqueIndex)));
                    venda.setVlSeg(Double.valueOf(cursor.getString(vlSegIndex)));
                    venda.setVlPedagio(Double.valueOf(cursor.getString(vlPedagioIndex)));
                    venda.setSituacao(cursor.getString(situacaoIndex));
                    venda.setDataViagem(new Date(Long.parseLong(cursor.getString(dataViagemIndex))));
                    venda.setNumBilhete(cursor.getString(numBilheteIndex));
                    venda.setVlrBagagam(Double.valueOf(cursor.getString(vltBagagemIndex)));
                    venda.setIdaVolta(cursor.getString(idaVoltaIndex));
                    venda.setHoraEmissao(cursor.getString(horaEmissaoIndex));
                    venda.setCodCliente(cursor.getString(codClienteIndex));
                    venda.setPasseNum(cursor.getString(passeNumIndex));
                    venda.setPasseRG(cursor.getString(passeRGIndex));
                    venda.setPasseDtValida(cursor.getString(passeDtValidaIndex));
                    venda.setPasseCPF(cursor.getString(passeCPFIndex));
                    venda.setPasseNome(cursor.getString(passeNomeIndex));
                    venda.setNumChave(cursor.getString(numChaveIndex));
                    venda.setIdTipPag(cursor.getInt(idTipPagIndex));
                    venda.setIdFunc(cursor.getInt(IdFuncIndex));
                    venda.setTipoPasse(cursor.getString(TipoPasseIndex));
                    venda.setObs(cursor.getString(ObsIndex));
                    vendas.add(venda);
                } while (cursor.moveToNext());

                cursor.close();
                db.close();
            }
        }
        return vendas;
    }

    /**
     * Returns an open cursor of vendas for one line on one day, filtered by emission or trip date,
     * optional hora and optional IdFunc. The caller owns the cursor and must close it; the helper
     * opened here is left open so the cursor stays readable.
     */
    public Cursor getAllVendasByMapaEmissao(String codLinha, String data, String hora, String Local, int IdFunc) {

        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        String[] campos = {"serie", "dataViagem", "codLinha", "codSecao", "hora", "lugar", "tipoPax", "vlTarifa", "vlSeg", "vlPedagio", "txEmbarque", "situacao", "data", "numBilhete",
                "vltBagagem", "idaVolta", "horaEmissao", "codCliente", "passeNum", "passeRG", "passeDtValida", "passeCPF", "passeNome", "codVeiculo", "numChave", "nomePax", "doctoPax", "idTipPag",  "IdFunc"};
        Date dataDtIni = new Date();

        Date dataDtFin = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtIni = format.parse(data + " 00:00:00");
            format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtFin = format.parse(data + " 23:59:59");

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Local chooses the date column: "0" filters on data, any other value filters on
        // dataViagem.
        String _local = "dataViagem";
        if (Local.equals("0"))
            _local = "data";
        String query;
        String[] args;
        if (hora.equals("TODOS")) {
            query = "codlinha = ? and " + _local + " between ? AND ?";
            args = new String[]{codLinha, String.valueOf(dataDtIni.getTime()), String.valueOf(dataDtFin.getTime())};

            // An IdFunc of 0 or less leaves all operators in; a positive one adds for example
            // IdFunc = '5', which matches the text that ContentValues stored for the int 5.
            if (IdFunc > 0)
                query += " and IdFunc = '" + IdFunc + "'";
        } else {
            query = "codlinha = ? and hora = ? and " + _local + " between ? AND ?";
            args = new String[]{codLinha, hora, String.valueOf(dataDtIni.getTime()), String.valueOf(dataDtFin.getTime())};
            if (IdFunc > 0)
                query += " and IdFunc = '" + IdFunc + "'";
        }
        // Rows come back sorted by dataViagem, then hora, both as text; with equal-length
        // millisecond values the first key is chronological.
        cursor = database.query(TABLE_VENDAS, campos, query, args, null, null, "dataViagem ASC, hora ASC");

        return cursor;
    }

    /**
     * Sums one column over vendas whose data lies between di and df and whose IdFunc matches,
     * returning the total as text such as "37.5". campo is placed verbatim in the SQL, so it must
     * be a column name or expression of the venda table.
     */
    public String getSomaVenda(String campo, Date di, Date df, int IdFunc) {
        String sql = "";
        Double resp = 0.0;
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        // The bounds are written as quoted millisecond text, so the range test is a text
        // comparison like the bound-argument versions elsewhere; di and df must be non-null.
        sql = "Select sum(" + campo + ") from " + TABLE_VENDAS + " where " +
                "data between '" + String.valueOf(di.getTime()) + "' and '" + String.valueOf(df.getTime()) + "' and IdFunc='" + IdFunc + "'";


        Cursor cursor = database.rawQuery(sql, null);
        // SQLite SUM converts numeric text such as "12.5" to numbers before adding, so amounts
        // stored as text still total correctly.
        if (cursor.moveToFirst())
            resp = cursor.getDouble(0);
        return String.valueOf(resp);
    }

    /**
     * Returns the lowest numBilhete issued by one IdFunc between di and df, compared as text; with
     * the date-prefixed three-digit numbers from gerarProximoNumBilhete this is the earliest
     * ticket in the range.
     */
    public String getFirstVenda(Date di, Date df, int IdFunc) {
        String sql = "";
        String resp = "";
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        // IdFunc is compared as quoted text, matching how the int was stored; an IdFunc of 0
        // matches only rows stored with 0.
        sql = "Select min(numbilhete) from " + TABLE_VENDAS + " where " +
                "data between '" + String.valueOf(di.getTime()) + "' and '" + String.valueOf(df.getTime()) + "' and IdFunc='" + IdFunc + "'";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst())
            resp = cursor.getString(0);
        // If getString yields null for an empty range, String.valueOf turns it into the
        // four-letter text null.
        return String.valueOf(resp);
    }


    /**
     * Mirror of getFirstVenda using max, giving the highest ticket number in the range by text
     * comparison.
     */
    public String getLastVenda(Date di, Date df, int IdFunc) {

        String sql = "";
        String resp = "";
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        sql = "Select max(numbilhete) from " + TABLE_VENDAS + " where " +
                "data between '" + String.valueOf(di.getTime()) + "' and '" + String.valueOf(df.getTime()) + "' and IdFunc='" + IdFunc + "'";


        // Query on the helper opened above; the returned cursor is read once and its first column
        // converted to String.
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst())
            resp = cursor.getString(0);
        return String.valueOf(resp);

    }

    /**
     * Builds an open cursor summarising one line's vendas by departure hora on one emission day
     * for one IdFunc. The columns are hora, ticket count, sum of fare parts, and baggage total, in
     * that order; the caller must close it.
     */
    public Cursor getVendasSintetica(String data, String codLinha, int IdFunc) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        String sql = "";
        Date dataDtIni = new Date();
        Date dataDtFin = new Date();

        // Day bounds from dd/MM/yyyy; on parse failure the stack trace is printed and the window
        // shrinks to the moment of the call.
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtIni = format.parse(data + " 00:00:00");
            format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtFin = format.parse(data + " 23:59:59");

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each row contributes vltarifa, vlSeg, vlPedagio and txEmbarque to the third column; for
        // example 10.0, 0.5, 1.5 and 2.0 add 14.0, while a baggage value of 3.0 goes only into the
        // fourth column.
        sql = "Select hora, count(numbilhete), sum(vltarifa + vlSeg + vlPedagio + txEmbarque), sum(vltBagagem) from " + TABLE_VENDAS + " where " +
                "codlinha = ? and data between '" +String.valueOf(dataDtIni.getTime()) + "' AND '" +String.valueOf(dataDtFin.getTime()) + "'" ;

        // Unlike the other reports, IdFunc is always applied, here as an unquoted number; against
        // the TEXT column SQLite applies text affinity, so 5 still matches the stored "5".
        sql += " and idfunc = " + IdFunc + "";
        // Grouping by codlinha and hora gives one row per departure time, since the line is
        // already fixed by the condition.
        sql += " group by codlinha, hora";
        sql += " order by codlinha, hora";


        // Only codLinha is a bound argument; the dates and IdFunc are already inside the SQL text.
        Cursor cursor = database.rawQuery(sql, new String[]{codLinha});




        return cursor;

    }
    /**
     * Builds an open cursor totalling vendas per idtippag between the start of dataInicio and the
     * end of dataFim on the data column, optionally for one line and one IdFunc. Columns are
     * idtippag, qtd and the summed amount; the caller must close it.
     */
    public Cursor getVendasResumoByFormaPag(String codLinha, String dataInicio, String dataFim,
            String idFormaPag, int IdFunc) {

        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        String sql = "";
        Date dataDtIni = new Date();
        Date dataDtFin = new Date();

        // Start and end come from different strings, so the range can span several days: the first
        // second of dataInicio up to the last second of dataFim.
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtIni = format.parse(dataInicio + " 00:00:00");
            format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dataDtFin = format.parse(dataFim + " 23:59:59");

        } catch (ParseException e) {
            e.printStackTrace();
        }


        if (idFormaPag != "Todos") {
            // This total includes vltBagagem together with the four fare parts, unlike
            // getVendasSintetica, which reports baggage separately.
            sql = "Select idtippag, count(numbilhete) as qtd, sum(vltarifa + vlSeg + vlPedagio + vltBagagem + txEmbarque) ";
            sql += " from " + TABLE_VENDAS + " where " +
                    "data between '" + String.valueOf(dataDtIni.getTime()) + "' AND '" +String.valueOf(dataDtFin.getTime()) + "'";
        }
        else {
            sql = "Select idtippag, count(numbilhete) as qtd, sum(vltarifa + vlSeg + vlPedagio + vltBagagem + txEmbarque) ";
            sql += "from " + TABLE_VENDAS + " where " +
                    "data between '" + String.valueOf(dataDtIni.getTime()) + "' AND '" +String.valueOf(dataDtFin.getTime()) + "'";
        }


        List<String> args = new ArrayList<String>();
        // codLinha "0" means every line; any other code is appended as a bound argument, which is
        // why args is built as a list.
        if (!"0".equals(codLinha)) {
            sql += " and codlinha = ?";
            args.add(codLinha);
        }
        // As in getAllVendasByMapaEmissao, only a positive IdFunc narrows the result.
        if (IdFunc > 0)
            sql += " and IdFunc = '" + IdFunc + "'";

        // idtippag is TEXT, so both grouping and ordering are by text value; "10" would sort
        // before "2".
        sql += " group by idtippag";
        sql += " order by idtippag";


        // args may be empty, giving an empty array, which rawQuery accepts when the SQL has no
        // placeholders.
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));

        return cursor;

    }


    /**
     * Removes every cliente inside a transaction, typically before a full reload through
     * saveCliente.
     */
    public void deleteAllClientes() {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            // The delete only becomes permanent after setTransactionSuccessful; if delete throws,
            // endTransaction in the finally block rolls back and the connection is still closed.
            database.beginTransaction();
            database.delete(TABLE_CLIENTE, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Clears the linha table under the same commit-or-rollback pattern as deleteAllClientes.
     */
    public void deleteAllLinhas() {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete(TABLE_LINHAS, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Unlike the other deletes this one prunes instead of clearing, runs without an explicit
     * transaction and does not close the connection it opens.
     */
    public void deleteAllVendas() {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            // SQLException is logged and swallowed, so the caller never learns whether rows were
            // removed. Only rows with situacao 'F' are candidates, and only those whose trip day
            // (millis text) falls before the day three days ago.
            database.execSQL("DELETE FROM " + TABLE_VENDAS + " WHERE CAST(dataViagem AS INTEGER) < strftime('%s', DATE('now', '-3 days')) * 1000 and situacao = 'F'");
        } catch (SQLException e) {
            Log.e("DB_UPGRADE", "Failed to upgrade DB: " + e.getMessage());
        }
    }

    /**
     * Clears the secao table under the same commit-or-rollback pattern.
     */
    public void deleteAllSecoes() {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete(TABLE_SECOES, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Clears the horario table; done before loading a new set of departures, since saveHorario
     * only appends.
     */
    public void deleteAllHorarios() {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete(TABLE_HORARIOS, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }




    /**
     * Clears the formapag table under the same commit-or-rollback pattern.
     */
    public void deleteAllFormaPag() {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete(TABLE_FORMAPAG, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Clears the tipopasse table under the same commit-or-rollback pattern.
     */
    public void deleteAllTipoPasse() {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete(TABLE_TIPOPASSE, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Appends one cliente row; nothing checks for an existing codCliente, so saving twice creates
     * two rows.
     */
    public void saveCliente(Cliente cliente) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("codCliente", cliente.getCodCliente());
            values.put("nome", cliente.getNome());

            // The second argument is SQLiteDatabase's nullColumnHack, needed only when values is
            // empty. insert reports a failed row as -1 instead of throwing, and that result is not
            // read, so the transaction still commits.
            database.insert(TABLE_CLIENTE, "codCliente", values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
    /**
     * Appends one payment form; the int fields go into TEXT columns and are stored as text, which
     * the readers convert back with getInt.
     */
    public void saveFormaPag(FormaPag formapag) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("idtippag", formapag.getIdTipPag());
            values.put("codtippag", formapag.getCodTipPag());
            values.put("descricao", formapag.getDescricao());


            database.insert(TABLE_FORMAPAG, "idtippag", values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
    /**
     * Appends one pass type, with maxpasse written as the model returns it and read back later
     * through getInt.
     */
    public void saveTipoPasse(TipoPasse tipopasse) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("idtipopasse", tipopasse.getIdTipoPasse());
            values.put("codigo", tipopasse.getCodTipoPasse());
            values.put("descricao", tipopasse.getDescricao());
            values.put("tipo", tipopasse.getTipo());
            values.put("maxpasse", tipopasse.getMaxPasse());


            database.insert(TABLE_TIPOPASSE, "idtipopasse", values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
    /**
     * Appends one linha; codLinha is what the abrangencia filters inspect for an uppercase R.
     */
    public void saveLinha(Linha linha) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("codLinha", linha.getCodLinha());
            values.put("descricao", linha.getDescricao());
            values.put("prefixo", linha.getPrefixo());

            database.insert(TABLE_LINHAS, "codLinha", values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
    /**
     * Appends one secao. The three amounts go through Double.toString, so 12.5 is stored as
     * "12.5"; a null amount makes toString throw before the insert, and the finally block then
     * ends the transaction without committing.
     */
    public void saveSecao(Secao secao) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("codSecao", secao.getCodSecao());
            values.put("codLinha", secao.getCodLinha());
            values.put("descricao", secao.getDescricao());
            values.put("origem", secao.getOrigem());
            values.put("destino", secao.getDestino());
            // km is put as a number into the INTEGER column, so ordering by km in
            // getAllSecoessByDesc is numeric.
            values.put("km", secao.getKm());
            values.put("vlrTarifa", secao.getVlrTarifa().toString());
            values.put("vlrSeguro", secao.getVlrSeguro().toString());
            values.put("vlrPedagio", secao.getVlrPedagio().toString());


            database.insert(TABLE_SECOES, "codSecao", values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
    /**
     * Appends one horario; these rows feed getAllHorarios and getHorariosByLinha.
     */
    public void saveHorario(Horario horario) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("horaSaida", horario.getHoraSaida());
            values.put("codLinha", horario.getCodLinha());
            values.put("IdaVolta", horario.getIdaVolta());
            values.put("veiculo", horario.getVeiculo());


            database.insert(TABLE_HORARIOS, "codLinha", values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
    /**
     * Inserts one viagemcobrador row, storing data as getTime() text so getAllMapa can find it by
     * day; a null data makes getTime throw before the insert.
     */
    public void saveViagem(ViagemCobrador viagem) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("codLinha", viagem.getCodLinha());
            values.put("hora", viagem.getHora());
            values.put("idaVolta", viagem.getIdaVolta());
            values.put("codMotorista", viagem.getCodMotorista());
            values.put("codCobrador", viagem.getCodCobrador());
            values.put("dtViagem", viagem.getDtViagem());
            values.put("data", String.valueOf(viagem.getData().getTime()));
            values.put("codVeiculo", viagem.getcodVeiculo());
            values.put("ondometroInicial", viagem.getOndometroInicial());
            // A null nullColumnHack is accepted here because values is never empty.
            database.insert(TABLE_MAPA, null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Rewrites every viagemcobrador row with the same codLinha, hora and dtViagem as the given
     * object; when none matches nothing is written and no row is inserted.
     */
    public void alteraViagem(ViagemCobrador viagem) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("codLinha", viagem.getCodLinha());
            values.put("hora", viagem.getHora());
            values.put("idaVolta", viagem.getIdaVolta());
            values.put("codMotorista", viagem.getCodMotorista());
            values.put("codCobrador", viagem.getCodCobrador());
            values.put("dtViagem", viagem.getDtViagem());
            values.put("data", String.valueOf(viagem.getData().getTime()));
            values.put("codVeiculo", viagem.getcodVeiculo());
            values.put("ondometroInicial", viagem.getOndometroInicial());
            // The key fields are also in values with the same content, so they stay unchanged; to
            // change the line, hora or dtViagem of a trip this method cannot find the old row.
            database.update(TABLE_MAPA, values, "codLinha=? and hora=? and dtviagem=?",
                    new String[]{viagem.getCodLinha(), viagem.getHora(), viagem.getDtViagem()});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Inserts one venda, turning dates into millisecond text and amounts into decimal text. Any
     * null among dataViagem, data or the five amounts throws before the insert, and the finally
     * block then ends the transaction without committing.
     */
    public void saveVenda(Venda venda) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("serie", venda.getSerie());

            // dataViagem and data are written as getTime() text, the form every day-range query
            // and the pruning in deleteAllVendas expect.
            values.put("dataViagem", String.valueOf(venda.getDataViagem().getTime()));
            values.put("codLinha", venda.getCodLinha());
            values.put("codSecao", venda.getCodSecao());
            values.put("hora", venda.getHora());
            values.put("lugar", venda.getLugar());
            values.put("tipoPax", venda.getTipoPax());
            // Amounts stored as Double.toString text, read back with Double.valueOf and summed by
            // SQLite after its own text-to-number conversion.
            values.put("vlTarifa", venda.getVlTarifa().toString());
            values.put("vlSeg", venda.getVlSeg().toString());
            values.put("vlPedagio", venda.getVlPedagio().toString());
            values.put("txEmbarque", venda.getTxEmbarque().toString());
            values.put("situacao", venda.getSituacao());
            values.put("data", String.valueOf(venda.getData().getTime()));
            values.put("numBilhete", venda.getNumBilhete());
            values.put("vltBagagem", venda.getVlrBagagam().toString());
            values.put("idaVolta", venda.getIdaVolta());
            values.put("horaEmissao", venda.getHoraEmissao());
            values.put("codCliente", venda.getCodCliente());
            values.put("passeNum", venda.getPasseNum());
            values.put("passeRG", venda.getPasseRG());
            values.put("passeDtValida", venda.getPasseDtValida());
            values.put("passeCPF", venda.getPasseCPF());
            values.put("passeNome", venda.getPasseNome());
            // numChave is not among the values written here; only alteraVenda sets it.
            values.put("codVeiculo", venda.getCodVeiculo());
            values.put("idTipPag", venda.getIdTipPag());
            values.put("IdFunc", venda.getIdFunc());
            values.put("IdAssociado", venda.getIdAssociado());
            values.put("TipoPasse", venda.getTipoPasse());
            values.put("nomePax", venda.getNomePax());
            values.put("doctoPax", venda.getDoctoPax());
            values.put("Obs", venda.getObs());


            // numBilhete is usually the value produced by gerarProximoNumBilhete; the insert does
            // not check for an existing row with the same number.
            database.insert(TABLE_VENDAS, "numBilhete", values);
            database.setTransactionSuccessful();
            // This log line runs once the transaction is marked successful, which happens even
            // when insert returned -1.
            Log.i("AUTOROD", "VENDA SALVA");
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Updates every venda row whose numBilhete matches. Passenger, pass, IdAssociado, TipoPasse
     * and Obs columns are not in values, so they keep their stored contents; numChave is written
     * here.
     */
    public void alteraVenda(Venda venda) {
        Database db = new Database(ctx);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("serie", venda.getSerie());


            values.put("dataViagem", String.valueOf(venda.getDataViagem().getTime()));
            values.put("codLinha", venda.getCodLinha());
            values.put("codSecao", venda.getCodSecao());
            values.put("hora", venda.getHora());
            values.put("lugar", venda.getLugar());
            values.put("tipoPax", venda.getTipoPax());
            values.put("vlTarifa", venda.getVlTarifa().toString());
            values.put("vlSeg", venda.getVlSeg().toString());
            values.put("vlPedagio", venda.getVlPedagio().toString());
            values.put("txEmbarque", venda.getTxEmbarque().toString());
            values.put("situacao", venda.getSituacao());
            values.put("data", String.valueOf(venda.getData().getTime()));
            values.put("numBilhete", venda.getNumBilhete());
            values.put("vltBagagem", venda.getVlrBagagam().toString());
            values.put("idaVolta", venda.getIdaVolta());
            values.put("horaEmissao", venda.getHoraEmissao());
            values.put("codCliente", venda.getCodCliente());
            values.put("codVeiculo", venda.getCodVeiculo());
            values.put("numChave", venda.getNumChave());
            values.put("idTipPag", venda.getIdTipPag());
            values.put("IdFunc", venda.getIdFunc());

            // If no stored row has this numBilhete, zero rows change and nothing is inserted; the
            // same null checks as saveVenda apply to the dates and amounts above.
            database.update(TABLE_VENDAS, values, "numBilhete = ?", new String[]{venda.getNumBilhete()});
            database.setTransactionSuccessful();
            Log.i("AUTOROD", "VENDA SALVA");
        } finally {
            database.endTransaction();
            database.close();
        }
    }



}
