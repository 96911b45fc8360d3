/*
 * Sells free-pass tickets at the agency counter: the screen collects the passenger's pass data,
 * lets the user pick a line and a section from searchable dialogs, and fills the departure-time
 * spinner from the picked section's line. Each pick stores its code in the one shared venda
 * object. The save button completes venda with configuration values, a fresh ticket number and
 * zero fares, prints it, and writes it to the database only when printTicket returns true. The
 * direction radio group filters both searches, and the section search reads the line code already
 * held in venda.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.adapters.LinhaAdapter;
import br.si.autorod.adapters.SecaoAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
import br.si.autorod.model.TipoPasse;
import br.si.autorod.model.Venda;
import br.si.autorod.model.ViagemCobrador;

import com.fenrino.p25.util.Util;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The same Venda instance is refilled by every save. Line and section codes are set only by the
 * pick dialogs, but LimpaCampos empties the section label, so the save check forces a new section
 * pick, and with it fresh line and section codes, before the next sale.
 */
public class VendaAgenciaPasseActivity extends Activity {

    Button btnCancelar, btnPesqLinha, btnPesqSecao, btnDtValida, btnDtViagem, btnSalvar;
    EditText edtNumRG, edtNumPasse, edtNomePasse, edtObs;

    TextView lvData, lvCodVeiculo, lvDescLinha, lvDescSecao, lvDescHorario;
    Spinner spnHrViagem, spnTipoPasse;
    RadioGroup rdIdaVolta;

    /**
     * Built from the trip preferences; the save handler takes the sale's ida/volta value from here
     * rather than from rdIdaVolta.
     */
    ViagemCobrador viagemCobrador;
    Venda venda;
    /**
     * Built from the printer preferences; it supplies the vehicle code, device serial, operator
     * data, print tolerance and the print counter that printTicket increments and saves.
     */
    Configuracao conf;

    // Identificador unico para DatePicker
    static final int DATE_SHOW_VALIDA = 1;
    /**
     * These ids are passed to showDialog and matched in onCreateDialog's switch, so the two values
     * must stay distinct.
     */
    static final int DATE_SHOW_VIAGEM = 0;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venda_passelivre_agencia);

        // printTicket reopens "prefsPrinter" to read PrinterType, so the printer type is read from
        // the same file conf was loaded from.
        SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        SharedPreferences prefsViagem = getSharedPreferences("prefsViagem", MODE_PRIVATE);
        viagemCobrador = new ViagemCobrador(prefsViagem);
        venda = new Venda();
        conf = new Configuracao(prefs);

        // Tela Principal
        lvCodVeiculo = (TextView) findViewById(R.id.lvCodVeiculo);
        lvData = (TextView) findViewById(R.id.lvData);
        lvDescLinha = (TextView) findViewById(R.id.lvDescLinha);
        lvDescSecao = (TextView) findViewById(R.id.lvDescricaoSecao);
        lvDescHorario = (TextView) findViewById(R.id.lvDescHorario);
        btnDtViagem = (Button) findViewById(R.id.btnDtViagem);
        spnHrViagem = (Spinner) findViewById(R.id.spHora);

        btnPesqLinha = (Button) findViewById(R.id.btnSearchLinha);
        btnPesqSecao = (Button) findViewById(R.id.btnSearchSecao);

        btnSalvar = (Button) findViewById(R.id.btnSalvarVenda);
        btnCancelar = (Button) findViewById(R.id.btnCancelarVenda);

        edtNomePasse = (EditText) findViewById(R.id.edtNomePasse);
        edtNumPasse = (EditText) findViewById(R.id.edtNumPasse);
        btnDtValida = (Button) findViewById(R.id.btnDtValida);
        edtNumRG = (EditText) findViewById(R.id.edtNumRG);
        edtObs = (EditText) findViewById(R.id.edtObs);

        rdIdaVolta = (RadioGroup) findViewById(R.id.rdIdaVolta);

        spnTipoPasse = (Spinner) findViewById(R.id.spTipoPasse);

        Database db = new Database(getApplicationContext());

        // dd/MM/yyyy is shared by the date listeners, by the parse in the save handler and by the
        // lvData-to-btnDtViagem string comparison in the section pick. A different pattern in any
        // one of them breaks that parse or that comparison.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date data = new Date();
        final String strData = df.format(data);

        lvData.setText(strData);
        // The travel date starts as today's string, so the departure filter in the section pick
        // hides past times until another day is chosen.
        btnDtViagem.setText(strData); // mesmo default para data de viagem
        lvCodVeiculo.setText(conf.getCodVeiculo());

        btnPesqSecao.setEnabled(true);

        // Besides clearing the inputs, this empties btnDtValida's text, so a validity date must be
        // picked before the save check at that field passes.
        LimpaCampos();

        // carregar o spinner Tipo Passe
        final List<String> listTipoPasse = new ArrayList<String>();
        listTipoPasse.clear();

        // Only descriptions reach the spinner; the save handler maps the chosen text back to a
        // TipoPasse with getTipoPasseByDesc to get its code.
        List<TipoPasse> listTP = db.getAllTipoPasse();
        for (TipoPasse p : listTP) {
            listTipoPasse.add(p.getDescricao());
        }

        // Custom ArrayAdapter with spinner item layou to set popup background
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, listTipoPasse);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        spnTipoPasse.setAdapter(spinnerAdapter);
        /// Fim do spinner

        // Tratar dataPicker para data viagem
        btnDtViagem.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // showDialog routes the id to onCreateDialog, which builds the picker with
                        // the 30-day travel window.
                        showDialog(DATE_SHOW_VIAGEM);
                    }
                });

        // Limpar dados ao trocar o radio (ida/volta)
        rdIdaVolta.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        // A direction change clears the form, section label included, because the
                        // section list depends on direction; the save check then needs a new
                        // section pick.
                        LimpaCampos();
                    }
                });

        // botao pesquisar linha (tela principal)
        btnPesqLinha.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showAlertSearchLinha();
                    }
                });

        // botao pesquisar secao
        btnPesqSecao.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showAlertSearchSecao();
                    }
                });

        // Tratar dataPicker para data de validade passe
        btnDtValida.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showDialog(DATE_SHOW_VALIDA);
                    }
                });

        // botao salvar venda (tela principal)
        btnSalvar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Verificacao de campos obrigatorios
                        if (lvDescSecao.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Informe a Seção",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(edtNumPasse.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "Informe o número do passe",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(edtNumRG.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "Informe o RG",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The button text stays empty until dateListenerValida writes a date, and
                        // LimpaCampos empties it again after each save.
                        if (TextUtils.isEmpty(btnDtValida.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "Informe a Data de Validade",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(edtNomePasse.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "Informe o Nome",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The count is zero until a section is picked, or when the time filter in
                        // the section pick removes every departure of the line.
                        if (spnHrViagem.getCount() == 0) {
                            Toast.makeText(getApplicationContext(), "Selecione o horário da viagem ",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (spnTipoPasse.getCount() == 0) {
                            Toast.makeText(getApplicationContext(), "Selecione o tipo de passse ",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        // salvar venda
                        Database db = new Database(getApplicationContext());
                        // The spinner text is looked up again here so its code can be stored with
                        // setTipoPasse further down.
                        TipoPasse tp = db.getTipoPasseByDesc(String.valueOf(spnTipoPasse.getSelectedItem()));
                        try {
                            venda.setSerie(conf.getSerialNumber());
                            venda.setIdAssociado(conf.getIdAssociado());
                            venda.setIdFunc(conf.getIdFunc());
                            // Emission date is the current moment; the travel date is parsed
                            // separately from btnDtViagem a few lines below.
                            venda.setData(new Date()); // data de emissao
                            venda.setHora(String.valueOf(spnHrViagem.getSelectedItem()));
                            // Seat "99", vehicle "9999" and passenger type "PL" are fixed values
                            // for these agency sales, and every money field below is zero.
                            venda.setLugar("99");
                            venda.setCodVeiculo("9999"); // Vendas Agencia
                            venda.setTipoPax("PL");
                            venda.setVlTarifa(Double.valueOf("0.00"));
                            venda.setTxEmbarque(Double.valueOf("0.00"));
                            venda.setVlSeg(Double.valueOf("0.00"));
                            venda.setVlPedagio(Double.valueOf("0.00"));
                            venda.setVlrBagagam(Double.valueOf("0.00"));
                            venda.setPasseNome(edtNomePasse.getText().toString());
                            venda.setPasseNum(edtNumPasse.getText().toString());
                            venda.setPasseDtValida(btnDtValida.getText().toString());
                            venda.setPasseRG(edtNumRG.getText().toString());
                            venda.setPasseCPF("");
                            venda.setSituacao("A");
                            // A malformed button text throws ParseException here, which jumps to
                            // the catch before a ticket number is taken or anything is printed.
                            venda.setDataViagem(new SimpleDateFormat("dd/MM/yyyy").parse(btnDtViagem.getText().toString()));
                            // The number is taken before printing so the printed ticket and the
                            // stored sale carry the same value.
                            String nb = db.gerarProximoNumBilhete();
                            venda.setNumBilhete(nb);
                            venda.setIdaVolta(viagemCobrador.getIdaVolta().toUpperCase());
                            venda.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                            venda.setCodCliente("");
                            venda.setIdTipPag(1);
                            venda.setObs(edtObs.getText().toString());
                            venda.setTipoPasse(tp.getCodTipoPasse());
                            venda.setIdAssociado(conf.getIdAssociado());
                            venda.setIdFunc(conf.getIdFunc());

                            // imprimir ticket
                            boolean imprimiu = printTicket(venda, "1");
                            // Only a successful print stores the sale; LimpaCampos runs after
                            // either branch, so a refused print also empties the form.
                            if (imprimiu) {
                                db.saveVenda(venda);
                            }else{
                                Toast.makeText(getApplicationContext(), "Bilhete não impresso. Tente novamente",Toast.LENGTH_LONG).show();
                            }

                            // limpar campos
                            LimpaCampos();
                        } catch (Exception e) {
                            // Exceptions from the date parse or from the printer land here, which
                            // skips both saveVenda and LimpaCampos. The form keeps its values and
                            // the user is told the ticket was not printed.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Bilhete não impresso. Tente novamente",Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Botao sair (fecha a intent tela principal)
        btnCancelar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Clears the passenger inputs, the validity date and the section label, but leaves the line
     * label, travel date and both spinners as they were.
     */
    private void LimpaCampos() {
        // limpa campos na tela
        edtNomePasse.setText("");
        edtNumPasse.setText("");
        edtNumRG.setText("");
        btnDtValida.setText("");
        lvDescSecao.setText("");
        edtObs.setText("");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // c1 supplies today's year, month and day as each picker's initial selection.
        final Calendar c1 = Calendar.getInstance();
        // showDialog builds each id's dialog once and reuses it afterwards, so these min and max
        // dates are fixed when each picker first opens.
        switch (id) {
            case DATE_SHOW_VIAGEM:
                // Data da Viagem
                DatePickerDialog dpd1 = new DatePickerDialog(this, dateListenerDtViagem,
                        c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DAY_OF_MONTH));
                // The minimum is one second before now, so days before today cannot be chosen.
                dpd1.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                // adicionar dias na data maxima
                Calendar dataMaxima = Calendar.getInstance();
                // The maximum is today plus 30 days; Calendar.add rolls month and year over, so
                // near the end of a month the limit falls in the next month.
                dataMaxima.add(Calendar.DATE, 30); // adiciona 30 dis no date picker
                dpd1.getDatePicker().setMaxDate(dataMaxima.getTimeInMillis());
                // fim
                return dpd1;
            case DATE_SHOW_VALIDA:
                // Criar data de validade do passe
                DatePickerDialog dpd = new DatePickerDialog(this, dateListenerValida,
                        c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DAY_OF_MONTH));
                // The validity picker blocks only past days and sets no upper limit.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                return dpd;
        }
        return null;
    }

    // tratar o dataPicker - data de validade do passe
    private DatePickerDialog.OnDateSetListener dateListenerValida = new DatePickerDialog.OnDateSetListener() {

        @SuppressWarnings("deprecation")
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, hence the + 1, and %02d pads both parts. For dayOfMonth 5
            // and monthOfYear 2 the text is "05/03/" followed by the year, matching the dd/MM/yyyy
            // pattern used elsewhere.
            String data = String.format("%02d", + dayOfMonth) + "/" +
                    String.format("%02d", +monthOfYear + 1) + "/" + String.valueOf(year);
            btnDtValida.setText(data);
        }
    };

    // tratar o dataPicker - data da viagem
    private DatePickerDialog.OnDateSetListener dateListenerDtViagem = new DatePickerDialog.OnDateSetListener() {
        // Same formatting as the validity listener; the resulting text is what the save handler
        // parses and what the section pick compares with lvData.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String data = String.format("%02d", + dayOfMonth) + "/" +
                    String.format("%02d", + monthOfYear + 1) + "/" + String.valueOf(year);

            btnDtViagem.setText(data);
        }
    };

    /**
     * Builds a new dialog on each call, starting with every line from getAllLinha with no
     * direction filter; typing then filters by text and by the current direction.
     */
    private void showAlertSearchLinha() {
        final Dialog dialog = new Dialog(VendaAgenciaPasseActivity.this);
        dialog.setContentView(R.layout.alert_search_linhasecao);
        dialog.setTitle("..::Buscar Linha::..");

        // dialog ocupa toda a largura da tela
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        final EditText edtDescricao = (EditText) dialog.findViewById(R.id.edtDesc);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelar);
        final ListView listSearchLinhaSecao = (ListView) dialog.findViewById(R.id.listLinhaSecao);

        // listar as linhas na listview
        ArrayList<Linha> ArrayListLinhas = new ArrayList<Linha>();
        final Database db = new Database(getApplicationContext());
        List<Linha> listLinhas = db.getAllLinha();

        for (Linha l : listLinhas) {
            ArrayListLinhas.add(l);
        }

        LinhaAdapter customAdapter = new LinhaAdapter(this.getApplicationContext(), ArrayListLinhas);
        listSearchLinhaSecao.setAdapter(customAdapter);

        // ao selecionar a linha do list view, guarda na venda e fecha o dialog
        listSearchLinhaSecao.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the line code goes into venda and only the description is shown; the
                    // departure spinner is filled later, by the section pick.
                    Linha o = (Linha) parent.getItemAtPosition(position);

                    // salva linha da viagem
                    venda.setCodLinha(o.getCodLinha());
                    lvDescLinha.setText(o.getDescricao());
                    dialog.dismiss();
                }
            }
        );

        // Botao cancelar
        btnCancel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
        );

        // Pesquisar no edittext e atualiza o listview de linhas
        edtDescricao.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // Filtrar da classe database usando a descrição da linha e sentido (I/V)
                        int selectedId = rdIdaVolta.getCheckedRadioButtonId();
                        RadioButton radioSentido = (RadioButton) findViewById(selectedId);
                        String sent = "";
                        if (radioSentido.getText().toString().toUpperCase().equals("IDA"))
                            sent = "I";
                        else if (radioSentido.getText().toString().toUpperCase().equals("VOLTA"))
                            sent = "V";

                        // Constroi list com os dados da consulta
                        ArrayList<Linha> ArrayListLinhas = new ArrayList<Linha>();
                        // The query runs on every keystroke with the full current text.
                        List<Linha> listLinhas = db.getAllLinhasByDesc(charSequence.toString(), sent);
                        for (Linha l : listLinhas) {
                            ArrayListLinhas.add(l);
                        }

                        // Atualiza a list view
                        LinhaAdapter ladapter = new LinhaAdapter(getApplicationContext(), ArrayListLinhas);
                        listSearchLinhaSecao.setAdapter(ladapter);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                }
        );

        dialog.show();
    }

    /**
     * The direction is read once here for the initial list; the text watcher below reads it again
     * at each keystroke.
     */
    private void showAlertSearchSecao() {
        int selectedId = rdIdaVolta.getCheckedRadioButtonId();
        RadioButton radioSentido = (RadioButton) findViewById(selectedId);
        String sent = "";
        if (radioSentido.getText().toString().toUpperCase().equals("IDA"))
            sent = "I";
        else if (radioSentido.getText().toString().toUpperCase().equals("VOLTA"))
            sent = "V";

        final Dialog dialog = new Dialog(VendaAgenciaPasseActivity.this);
        dialog.setContentView(R.layout.alert_search_linhasecao);
        dialog.setTitle("..::Buscar Secao::..");

        // dialog ocupa toda a largura da tela
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        final EditText edtDescricao = (EditText) dialog.findViewById(R.id.edtDesc);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelar);
        final ListView listSearchLinhaSecao = (ListView) dialog.findViewById(R.id.listLinhaSecao);

        // listar as secoes da linha na listview
        ArrayList<Secao> ArrayListSecoes = new ArrayList<Secao>();
        final Database db = new Database(getApplicationContext());
        // An empty description is the initial filter, together with the line code already in venda
        // and the direction found above.
        List<Secao> listSecoes = db.getAllSecoessByDesc("", this.venda.getCodLinha(), sent);

        for (Secao l : listSecoes) {
            ArrayListSecoes.add(l);
        }

        SecaoAdapter customAdapter = new SecaoAdapter(this.getApplicationContext(), ArrayListSecoes);
        listSearchLinhaSecao.setAdapter(customAdapter);

        // ao selecionar a secao, guarda na venda, carrega os horarios e fecha o dialog
        listSearchLinhaSecao.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Secao o = (Secao) parent.getItemAtPosition(position);
                    // sempre selecionada a linha associada
                    Linha l = db.getLinhaByCod(o.getCodLinha());
                    venda.setCodLinha(o.getCodLinha());
                    lvDescLinha.setText(l.getDescricao());
                    // fim

                    // salva secao encontrada pela pesquisa na tabela de venda
                    venda.setCodSecao(o.getCodSecao());
                    lvDescSecao.setText(o.getDescricao());

                    // carregar o spinner Horario Viagem
                    Database db = new Database(getApplicationContext());
                    List<String> listViagens = new ArrayList<String>();

                    // hora atual, setar -40 min caso permita tolerância na classe Configuracao (40 min = 2400 seg)
                    int tolera = conf.getTolera();
                    // variavel representando a hora atual
                    Calendar hrAtualZ = Calendar.getInstance();
                    // se conf tolera maior que Zero
                    if (tolera > 0)
                    {
                        // menos 40 min de tolerância
                        hrAtualZ.add(Calendar.MINUTE, -40);
                    }
                    else
                    {
                        // getValor tempo de tolerância definida na classe configurações
                        hrAtualZ.add(Calendar.MINUTE, tolera);
                    }

                    // Departure times are compared as text, which orders them correctly when both
                    // sides are zero-padded HH:mm, e.g. "09:30" sorts before "10:00".
                    String hrAtualMinusTolera = new SimpleDateFormat("HH:mm")
                            .format(hrAtualZ.getTime());
                    // fim hora atual

                    listViagens.clear();

                    List<Horario> listHorario = db.getAllHorarios(venda.getCodLinha());
                    for (Horario p : listHorario) {
                        String horaSaida = p.getHoraSaida();
                        // The time filter applies only when the travel date text equals today's
                        // label. For any later day every departure of the line is listed; for
                        // today, a time earlier than the cutoff above is skipped.
                        if (btnDtViagem.getText().toString().equals(lvData.getText().toString())) {
                            if (horaSaida.compareTo(hrAtualMinusTolera) < 0) continue;
                        }
                        listViagens.add(p.getHoraSaida());
                    }

                    // Custom ArrayAdapter with spinner item layou to set popup background
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(VendaAgenciaPasseActivity.this.getApplicationContext(), R.layout.spinner_item, listViagens);
                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
                    // A new adapter replaces the spinner contents, so any earlier time selection
                    // is lost and the first listed time becomes selected.
                    spnHrViagem.setAdapter(spinnerAdapter);
                    /// Fim do spinner

                    dialog.dismiss();
                }
            }
        );

        // Botao cancelar
        btnCancel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
        );

        // Pesquisar no edittext e atualiza o listview de secoes
        edtDescricao.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Filtrar da classe database usando a descrição da secao e sentido (I/V)
                    int selectedId = rdIdaVolta.getCheckedRadioButtonId();
                    // The line code is read from venda at each keystroke, so the filter always
                    // follows the most recent line or section pick.
                    RadioButton radioSentido = (RadioButton) findViewById(selectedId);
                    String sent = "";
                    if (radioSentido.getText().toString().toUpperCase().equals("IDA"))
                        sent = "I";
                    else if (radioSentido.getText().toString().toUpperCase().equals("VOLTA"))
                        sent = "V";

                    // Constroi list com os dados da consulta
                    ArrayList<Secao> ArrayListSecoes = new ArrayList<Secao>();
                    // Filters sections by typed text, the current line code and the direction
                    // letter worked out just above.
                    List<Secao> listSecoes = db.getAllSecoessByDesc(charSequence.toString(), venda.getCodLinha(), sent);
                    for (Secao l : listSecoes) {
                        ArrayListSecoes.add(l);
                    }

                    // Atualiza a list view
                    SecaoAdapter ladapter = new SecaoAdapter(getApplicationContext(), ArrayListSecoes);
                    listSearchLinhaSecao.setAdapter(ladapter);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            }
        );
        dialog.show();
    }

    // Imprimir ticket
    private boolean printTicket(Venda venda, String via) throws  EscPosConnectionException,
            EscPosEncodingException, EscPosBarcodeException, EscPosParserException {
        StringBuffer textTicket = new StringBuffer(100);
        SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        // "D" and "P" select the line break "\n" and any other type uses "\r". When the preference
        // is missing, the type is "B".
        String tipoImpressora = prefs.getString("PrinterType", "B");
        String chr13 = "";
        if (tipoImpressora.equals("D") || tipoImpressora.equals("P")){
            chr13 = "\n";
        }else{
            chr13 = "\r";
        }

        if (tipoImpressora.equals("P"))
        {
            // Picks the first paired Bluetooth printer; null means none is paired, so the method
            // returns false without building the ticket.
            BluetoothConnection printerConnection = BluetoothPrintersConnections.selectFirstPaired();
            if (printerConnection != null) {
                // The library's arguments are printer dpi, paper width in millimetres and
                // characters per line; 32 characters matches the width passed to Util.center and
                // the 31-character separator lines.
                EscPosPrinter printer = new EscPosPrinter(printerConnection, 203, 48f, 32);
                try {
                    MontaCorpo(textTicket, chr13, via);
                    printer.printFormattedText(textTicket.toString());
                } finally {
                    printerConnection.disconnect();
                }
            } else {
                Toast.makeText(this, "Impressora não conectada!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else if (tipoImpressora.equals("D"))
        {
            try {
                // A non-null result is an error message to show; in that case the ticket body is
                // never built.
                String msgErroPrinter =  BlueToothPrinter.testarConexaoBT(this);

                // Verifica conexão ok, senao informa
                if (msgErroPrinter != null) {
                    Toast.makeText(this,msgErroPrinter, Toast.LENGTH_LONG).show();
                    return false;
                }

                MontaCorpo(textTicket, chr13, via);

                // Any exception while building or printing on this path is caught below, turned
                // into a toast and a false return.
                BlueToothPrinter.printFast(textTicket, this);

            }catch (Exception ex){
                Toast.makeText(getApplicationContext(), "Erro na impressão...",Toast.LENGTH_LONG).show();
                ex.printStackTrace();
                return false;
            }
        }

        // The counter goes up by one whenever this point is reached, and savePrefs writes it back
        // so it survives restarts.
        int qtdPrinted = conf.getQtdPrintsActual() + 1;
        conf.setQtdPrintsActual(qtdPrinted);
        conf.savePrefs();

        return true;
    }

    /**
     * Appends the ticket text line by line, ending each line with chr13. The line, section and
     * pass-type texts are read from the screen widgets, so this must run before LimpaCampos clears
     * them, which the save handler's order ensures.
     */
    private void MontaCorpo(StringBuffer textTicket, String chr13, String via) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        SimpleDateFormat sdfd = new SimpleDateFormat("dd/MM/yyyy");
        // strData is the travel date for the ticket body and strData2 is the emission timestamp
        // with minutes.
        String strData = sdfd.format(this.venda.getDataViagem());
        String strData2 = sdf.format(new Date()); // emissao

        SimpleDateFormat dfd = new SimpleDateFormat("dd/MM/yyyy");
        Date dataImp = new Date(); // data de emissão/impressão
        final String strDataImp = dfd.format(dataImp);

        // buscar a descricao/prefixo da linha
        Database db = new Database(getApplicationContext());

        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(2);

        Linha linha;
        // The line record supplies the code and prefix printed below.
        linha = db.getLinhaByCod(this.venda.getCodLinha());
        // fim
        if (this.conf.getSerie().equals("2")) {
            textTicket.append(chr13);
            textTicket.append("ALFA COLETIVOS");
            textTicket.append(chr13);
            textTicket.append("EXPRESSO S/A");
            textTicket.append(chr13);
            textTicket.append("CNPJ 00.000.000/0001-00");
            textTicket.append(chr13);
            textTicket.append("IE 000000000");
            textTicket.append(chr13);
            textTicket.append("RUA EXEMPLO, 100");
            textTicket.append(chr13);
            textTicket.append("CIDADE EXEMPLO/XX");
            textTicket.append(chr13);
        }
        if (this.conf.getSerie().equals("7")) {
            textTicket.append(chr13);
            textTicket.append("Beta Excursoes Ltda");
            textTicket.append(chr13);
            textTicket.append("CNPJ 00.000.000/0002-00");
            textTicket.append(chr13);
            textTicket.append("Av Exemplo,SN");
            textTicket.append(chr13);
            textTicket.append("CIDADE MODELO/XX");
            textTicket.append(chr13);
        }
        // Separator lines are 31 characters, one less than the 32 columns given to the printer.
        textTicket.append("===============================");
        textTicket.append(chr13);
        textTicket.append(Util.center("TICKET PASSE LIVRE", 32));
        textTicket.append(chr13);
        // For via "1" this prints "1a Via".
        textTicket.append(Util.center(via + "a Via",32));
        textTicket.append(chr13);
        textTicket.append("===============================");
        textTicket.append(chr13);
        textTicket.append("Cod. Veiculo: " + this.conf.getCodVeiculo());
        textTicket.append(chr13);
        textTicket.append("Equip: " + this.conf.getSerialNumber());
        textTicket.append(chr13);
        textTicket.append("Data: " + strData2);
        textTicket.append(chr13);
        textTicket.append("Operador: " + this.conf.getNomeFunc());
        textTicket.append(chr13);
        textTicket.append(chr13);
        // The ticket number is the one gerarProximoNumBilhete produced in the save handler, so the
        // paper matches the stored sale.
        textTicket.append("Ticket No. " + this.venda.getNumBilhete());
        textTicket.append(chr13);
        textTicket.append("Data: " + strData);
        textTicket.append(chr13);
        textTicket.append("De/Para: " + lvDescLinha.getText().toString());
        textTicket.append(chr13);
        textTicket.append("Codigo / Prefixo: " + linha.getCodLinha() + " / " + linha.getPrefixo());
        textTicket.append(chr13);
        textTicket.append("Secao: " + this.lvDescSecao.getText().toString());
        textTicket.append(chr13);
        textTicket.append(chr13);
        textTicket.append("Nome: " + this.venda.getPasseNome().toString());
        textTicket.append(chr13);
        textTicket.append("Tipo Passe: "+this.spnTipoPasse.getSelectedItem());
        textTicket.append(chr13);
        textTicket.append("Num Passe: " + this.venda.getPasseNum().toString());
        textTicket.append(chr13);
        textTicket.append("Num RG: " + this.venda.getPasseRG().toString());
        textTicket.append(chr13);
        textTicket.append("Validade: " + this.venda.getPasseDtValida().toString());
        textTicket.append(chr13);
        textTicket.append("Observacao: "+ this.venda.getObs().toString());
        textTicket.append(chr13);
        // The seat is printed as "**" while venda stores seat "99".
        textTicket.append("POLTRONA: " + "**");
        textTicket.append(chr13);
        textTicket.append("Hora Saida: " + this.venda.getHora());
        textTicket.append(chr13);
        textTicket.append("Guarde seu ticket para fiscalizacao em viagem");
        textTicket.append(chr13);
        textTicket.append("===============================");
        textTicket.append(chr13);
        // The concatenation with "" turns whatever getIdf returns into text for the closing line.
        textTicket.append("" + this.conf.getIdf());
        textTicket.append(chr13);
    }

    private String getCurrentTime() {
        // The kk pattern counts hours 1 to 24, so the hour after midnight prints as 24:mm rather
        // than 00:mm.
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        return sdf.format(System.currentTimeMillis());
    }
}
