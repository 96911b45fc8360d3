package br.si.autorod;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int colorAccent = 0x7f050030;
        public static int colorPrimary = 0x7f050031;
        public static int colorPrimaryDark = 0x7f050032;
        public static int darkTextColor = 0x7f05003e;
        public static int grey = 0x7f05006d;
        public static int grey_disable = 0x7f05006e;
        public static int loginBkColor = 0x7f050071;
        public static int primaryTextColor = 0x7f050302;
        public static int purple = 0x7f05030b;
        public static int white = 0x7f05031a;
        public static int whiteCardColor = 0x7f05031b;
        public static int whiteTextColor = 0x7f05031c;

        private color() {}
    }

    public static final class dimen {
        public static int headerTextSize = 0x7f060093;
        public static int loginCardRadius = 0x7f06009e;
        public static int loginViewsMargin = 0x7f06009f;
        public static int newsMoreTextSize = 0x7f06030f;
        public static int signup_text_margin_top = 0x7f06031f;
        public static int subheaderTextSize = 0x7f060320;

        private dimen() {}
    }

    public static final class drawable {
        public static int about = 0x7f070078;
        public static int about48 = 0x7f070079;
        public static int abrir48 = 0x7f07007a;
        public static int abrircaixa = 0x7f07007b;
        public static int agencia = 0x7f07007c;
        public static int agencia48 = 0x7f07007d;
        public static int agenncia = 0x7f07007e;
        public static int bobina = 0x7f070081;
        public static int busvenda = 0x7f07008a;
        public static int caixa = 0x7f07008b;
        public static int caixa48 = 0x7f07008c;
        public static int caixa_big = 0x7f07008d;
        public static int caixanovo = 0x7f07008e;
        public static int card = 0x7f07008f;
        public static int card_big = 0x7f070090;
        public static int ciclo1icon = 0x7f070091;
        public static int closecaixa = 0x7f070092;
        public static int closecaixa_big = 0x7f070093;
        public static int cobrador = 0x7f070094;
        public static int cobrador48 = 0x7f070095;
        public static int cobrador_big = 0x7f070096;
        public static int codbarras = 0x7f070097;
        public static int config = 0x7f0700ab;
        public static int config_big = 0x7f0700ac;
        public static int configuracao = 0x7f0700ad;
        public static int configuracoes = 0x7f0700ae;
        public static int configuracoes48 = 0x7f0700af;
        public static int enviar_receber = 0x7f0700b5;
        public static int enviarreceber = 0x7f0700b6;
        public static int enviarreceber48 = 0x7f0700b7;
        public static int farmaciasicon = 0x7f0700b8;
        public static int fechar48 = 0x7f0700b9;
        public static int fecharcaixar = 0x7f0700ba;
        public static int glasex = 0x7f0700bb;
        public static int glasexold = 0x7f0700bc;
        public static int google = 0x7f0700bd;
        public static int grey_bg = 0x7f0700c0;
        public static int ic_launcher = 0x7f0700cb;
        public static int ic_launcher_background = 0x7f0700cc;
        public static int ic_launcher_foreground = 0x7f0700cd;
        public static int ic_login_bk = 0x7f0700ce;
        public static int icon = 0x7f0700d7;
        public static int iconp = 0x7f0700d8;
        public static int iconpold = 0x7f0700d9;
        public static int impressora = 0x7f0700da;
        public static int impressora48 = 0x7f0700db;
        public static int imprimir = 0x7f0700dc;
        public static int leiturax48 = 0x7f0700de;
        public static int login_button_bk = 0x7f0700df;
        public static int login_shape_bk = 0x7f0700e0;
        public static int logo = 0x7f0700e1;
        public static int logointegrasyshorizontal = 0x7f0700e2;
        public static int logoold = 0x7f0700e3;
        public static int meusdadosicon = 0x7f0700f9;
        public static int meuveiculo = 0x7f0700fa;
        public static int meuveiculo48 = 0x7f0700fb;
        public static int onoff = 0x7f07012f;
        public static int opencaixa = 0x7f070130;
        public static int opencaixa_big = 0x7f070131;
        public static int printer = 0x7f070132;
        public static int printer_big = 0x7f070133;
        public static int receiver = 0x7f070134;
        public static int send = 0x7f070135;
        public static int send_big = 0x7f070136;
        public static int shapebackgroundtittle = 0x7f070137;
        public static int shapebuttonmenu = 0x7f070138;
        public static int shapepanelrounded = 0x7f070139;
        public static int smartphone = 0x7f07013a;
        public static int smartphone32 = 0x7f07013b;
        public static int smartphone48 = 0x7f07013c;
        public static int smartphoneconf = 0x7f07013d;
        public static int stop = 0x7f07013e;
        public static int text_color_selector = 0x7f070140;
        public static int user = 0x7f070143;
        public static int veiculo = 0x7f070144;
        public static int veiculo_big = 0x7f070145;

        private drawable() {}
    }

    public static final class id {
        public static int EsqueceuaSenha = 0x7f080004;
        public static int LoginButton = 0x7f080006;
        public static int btnAbrir = 0x7f080066;
        public static int btnAbrirCaixa = 0x7f080067;
        public static int btnAbrirViagem = 0x7f080068;
        public static int btnAgencia = 0x7f080069;
        public static int btnAntecipada = 0x7f08006a;
        public static int btnCaixa = 0x7f08006b;
        public static int btnCancelar = 0x7f08006c;
        public static int btnCancelarEmissao = 0x7f08006d;
        public static int btnCancelarEmissaoAg = 0x7f08006e;
        public static int btnCancelarEmissaoBlh = 0x7f08006f;
        public static int btnCancelarEmissaoS = 0x7f080070;
        public static int btnCancelarVenda = 0x7f080071;
        public static int btnCobrador = 0x7f080072;
        public static int btnCodBarras = 0x7f080073;
        public static int btnConfiguracao = 0x7f080074;
        public static int btnDataIdf = 0x7f080075;
        public static int btnDt = 0x7f080076;
        public static int btnDtAg = 0x7f080077;
        public static int btnDtFim = 0x7f080078;
        public static int btnDtIni = 0x7f080079;
        public static int btnDtS = 0x7f08007a;
        public static int btnDtValida = 0x7f08007b;
        public static int btnDtViagem = 0x7f08007c;
        public static int btnEmitirMapa = 0x7f08007d;
        public static int btnEmitirMapaAg = 0x7f08007e;
        public static int btnEmitirMapaBlh = 0x7f08007f;
        public static int btnEmitirMapaS = 0x7f080080;
        public static int btnEntrar = 0x7f080081;
        public static int btnEnviarReceber = 0x7f080082;
        public static int btnEnviarVenda = 0x7f080083;
        public static int btnEnviarVendas = 0x7f080084;
        public static int btnFechar = 0x7f080085;
        public static int btnFecharCaixa = 0x7f080086;
        public static int btnFecharViagem = 0x7f080087;
        public static int btnImprimir = 0x7f080088;
        public static int btnLeitura = 0x7f080089;
        public static int btnLogout = 0x7f08008a;
        public static int btnMapa = 0x7f08008b;
        public static int btnMapaAgencia = 0x7f08008c;
        public static int btnMapaVeic = 0x7f08008d;
        public static int btnMapaVeicSint = 0x7f08008e;
        public static int btnPasse = 0x7f08008f;
        public static int btnPasseLivre = 0x7f080090;
        public static int btnQrCode = 0x7f080091;
        public static int btnReceberTabelas = 0x7f080092;
        public static int btnSair = 0x7f080093;
        public static int btnSalvarVenda = 0x7f080094;
        public static int btnSavePhoneConfig = 0x7f080095;
        public static int btnSavePrintConfig = 0x7f080096;
        public static int btnScanPrinters = 0x7f080097;
        public static int btnSearchCliente = 0x7f080098;
        public static int btnSearchLinha = 0x7f080099;
        public static int btnSearchLinhaAg = 0x7f08009a;
        public static int btnSearchLinhaS = 0x7f08009b;
        public static int btnSearchSecao = 0x7f08009c;
        public static int btnSobre = 0x7f08009d;
        public static int btnTrocarBobina = 0x7f08009e;
        public static int btnVenda = 0x7f08009f;
        public static int btnWeb = 0x7f0800a0;
        public static int btn_resgatar_localizador = 0x7f0800a1;
        public static int btnconfigPrinter = 0x7f0800a2;
        public static int btnconfigSmartPhone = 0x7f0800a3;
        public static int chkEmPe = 0x7f0800b3;
        public static int chkSeguro = 0x7f0800b4;
        public static int chkTaxa = 0x7f0800b5;
        public static int editTextEmail = 0x7f0800f1;
        public static int editTextPassword = 0x7f0800f2;
        public static int edtBagagem = 0x7f0800f5;
        public static int edtBilheteFim = 0x7f0800f6;
        public static int edtBilheteIni = 0x7f0800f7;
        public static int edtCidadeOrigem = 0x7f0800f8;
        public static int edtCodAgencia = 0x7f0800f9;
        public static int edtCodCobrador = 0x7f0800fa;
        public static int edtCodMotorista = 0x7f0800fb;
        public static int edtCodTabela = 0x7f0800fc;
        public static int edtCodVeiculo = 0x7f0800fd;
        public static int edtDesc = 0x7f0800fe;
        public static int edtDiasVencimendo = 0x7f0800ff;
        public static int edtDocto = 0x7f080100;
        public static int edtFundoTroco = 0x7f080101;
        public static int edtIdf = 0x7f080102;
        public static int edtLinhaPref = 0x7f080103;
        public static int edtLinhaPrefAg = 0x7f080104;
        public static int edtNomeEmpresa = 0x7f080105;
        public static int edtNomeFuncionario = 0x7f080106;
        public static int edtNomePasse = 0x7f080107;
        public static int edtNomePax = 0x7f080108;
        public static int edtNumPasse = 0x7f080109;
        public static int edtNumRG = 0x7f08010a;
        public static int edtNumeroPalm = 0x7f08010b;
        public static int edtObs = 0x7f08010c;
        public static int edtOdometro = 0x7f08010d;
        public static int edtOdometroFinal = 0x7f08010e;
        public static int edtOdometroIni = 0x7f08010f;
        public static int edtPedagio = 0x7f080110;
        public static int edtPedagioAgc = 0x7f080111;
        public static int edtQtdMaxBobina = 0x7f080112;
        public static int edtQtdTicket = 0x7f080113;
        public static int edtSeguroAgc = 0x7f080114;
        public static int edtSenha = 0x7f080115;
        public static int edtSenhaConf = 0x7f080116;
        public static int edtSeqBilhete = 0x7f080117;
        public static int edtSerialNumber = 0x7f080118;
        public static int edtSerieFiscal = 0x7f080119;
        public static int edtStatusCaixa = 0x7f08011a;
        public static int edtTolera = 0x7f08011b;
        public static int edtTotalAgc = 0x7f08011c;
        public static int edtValor = 0x7f08011d;
        public static int edtValorTaxa = 0x7f08011e;
        public static int edtVeiculo = 0x7f08011f;
        public static int edt_localizador_numero = 0x7f080120;
        public static int edt_localizador_serie = 0x7f080121;
        public static int gridView1 = 0x7f080142;
        public static int imageView1 = 0x7f080154;
        public static int imageView2 = 0x7f080155;
        public static int lblData = 0x7f080162;
        public static int lblDescSecao = 0x7f080163;
        public static int lblIdPrinter = 0x7f080164;
        public static int lblMensagem = 0x7f080165;
        public static int lblMsgVendas = 0x7f080166;
        public static int lblNumBilhete = 0x7f080167;
        public static int lblSerialNumber = 0x7f080168;
        public static int lblUsuario = 0x7f080169;
        public static int lblVersionCode = 0x7f08016a;
        public static int listAgencia = 0x7f080172;
        public static int listDestino = 0x7f080173;
        public static int listLinhaSecao = 0x7f080174;
        public static int listTipo = 0x7f080176;
        public static int ll_localizador_row = 0x7f080178;
        public static int loadingPanel = 0x7f080179;
        public static int lvAgenciaBlh = 0x7f08017a;
        public static int lvCod = 0x7f08017b;
        public static int lvCodAgencia = 0x7f08017c;
        public static int lvCodVeiculo = 0x7f08017d;
        public static int lvData = 0x7f08017e;
        public static int lvDataAg = 0x7f08017f;
        public static int lvDataS = 0x7f080180;
        public static int lvDataViagemBlh = 0x7f080181;
        public static int lvDesc = 0x7f080182;
        public static int lvDescHoraS = 0x7f080183;
        public static int lvDescHorario = 0x7f080184;
        public static int lvDescLinha = 0x7f080185;
        public static int lvDescLinhaAg = 0x7f080186;
        public static int lvDescLinhaBlh = 0x7f080187;
        public static int lvDescVia = 0x7f080188;
        public static int lvDescricaoLinha = 0x7f080189;
        public static int lvDescricaoSecao = 0x7f08018a;
        public static int lvDestinoBlh = 0x7f08018b;
        public static int lvDocumento = 0x7f08018c;
        public static int lvDtEmissaoBlh = 0x7f08018d;
        public static int lvDtViagem = 0x7f08018e;
        public static int lvHorario = 0x7f08018f;
        public static int lvHorarioBlh = 0x7f080190;
        public static int lvHorarioEmbarqueBlh = 0x7f080191;
        public static int lvLocalizador = 0x7f080192;
        public static int lvLugarBlh = 0x7f080193;
        public static int lvNomeAgencia = 0x7f080194;
        public static int lvNomeCliente = 0x7f080195;
        public static int lvNomePax = 0x7f080196;
        public static int lvOrigemBlh = 0x7f080197;
        public static int lvPrinters = 0x7f080198;
        public static int lvQtLivres = 0x7f080199;
        public static int lvQtOcupadas = 0x7f08019a;
        public static int lvQtPoltronas = 0x7f08019b;
        public static int lvQtdePax = 0x7f08019c;
        public static int lvStatusConexao = 0x7f08019d;
        public static int lvTotalTarifas = 0x7f08019e;
        public static int menu_settings = 0x7f0801b9;
        public static int namePrinter = 0x7f0801dc;
        public static int painelDados = 0x7f080204;
        public static int painelPercurso = 0x7f080205;
        public static int progressoBar = 0x7f080216;
        public static int rbEnviarDia = 0x7f080219;
        public static int rbEnviarTodos = 0x7f08021a;
        public static int rbMapaAnalitico = 0x7f08021b;
        public static int rbMapaSintetico = 0x7f08021c;
        public static int rdIda = 0x7f08021d;
        public static int rdIdaVolta = 0x7f08021e;
        public static int rdVolta = 0x7f08021f;
        public static int rgTipo = 0x7f080223;
        public static int scanBtn = 0x7f08022e;
        public static int scanner = 0x7f08022f;
        public static int spFormaPag = 0x7f080252;
        public static int spHora = 0x7f080253;
        public static int spHoraAg = 0x7f080254;
        public static int spTipo = 0x7f080255;
        public static int spTipoPasse = 0x7f080256;
        public static int spTipoPrinter = 0x7f080257;
        public static int textContent = 0x7f08027f;
        public static int textFormat = 0x7f080281;
        public static int text_qr = 0x7f080289;
        public static int tvAviso = 0x7f0802a3;
        public static int tvVersion = 0x7f0802a4;
        public static int tv_localizador_label = 0x7f0802a5;
        public static int tv_localizador_title = 0x7f0802a6;
        public static int tv_ou = 0x7f0802a7;
        public static int tv_slash = 0x7f0802a8;

        private id() {}
    }

    public static final class layout {
        public static int activity_abertura_viagem = 0x7f0b001c;
        public static int activity_about = 0x7f0b001d;
        public static int activity_abrir_caixa = 0x7f0b001e;
        public static int activity_agencia = 0x7f0b001f;
        public static int activity_agencia_new = 0x7f0b0020;
        public static int activity_bilhete = 0x7f0b0021;
        public static int activity_caixa = 0x7f0b0022;
        public static int activity_caixa_new = 0x7f0b0023;
        public static int activity_cobrador = 0x7f0b0024;
        public static int activity_cobrador_new = 0x7f0b0025;
        public static int activity_conf = 0x7f0b0026;
        public static int activity_conf_new = 0x7f0b0027;
        public static int activity_conf_phone = 0x7f0b0028;
        public static int activity_conf_printer = 0x7f0b0029;
        public static int activity_consulta_vendas = 0x7f0b002a;
        public static int activity_emissao_mapa_agencia = 0x7f0b002b;
        public static int activity_emissao_mapa_cobrador = 0x7f0b002c;
        public static int activity_emissao_mapa_cobsintetico = 0x7f0b002d;
        public static int activity_emissao_mapa_viagem = 0x7f0b002e;
        public static int activity_emissao_mapa_viagem_resumo = 0x7f0b002f;
        public static int activity_enviarreceber = 0x7f0b0030;
        public static int activity_enviarreceber_new = 0x7f0b0031;
        public static int activity_enviarvenda = 0x7f0b0032;
        public static int activity_fechamento_viagem = 0x7f0b0033;
        public static int activity_fechar_caixa = 0x7f0b0034;
        public static int activity_getqrcode = 0x7f0b0035;
        public static int activity_leitura_x = 0x7f0b0036;
        public static int activity_login = 0x7f0b0037;
        public static int activity_main = 0x7f0b0038;
        public static int activity_principal = 0x7f0b0039;
        public static int activity_qrcode = 0x7f0b003a;
        public static int activity_scan_printer = 0x7f0b003b;
        public static int activity_venda_passagem_agencia = 0x7f0b003c;
        public static int activity_venda_passagem_antecipada = 0x7f0b003d;
        public static int activity_venda_passagem_cobrador = 0x7f0b003e;
        public static int activity_venda_passelivre_agencia = 0x7f0b003f;
        public static int activity_venda_passelivre_cobrador = 0x7f0b0040;
        public static int alert_search_linhasecao = 0x7f0b0041;
        public static int alert_senha = 0x7f0b0042;
        public static int layout_login = 0x7f0b0055;
        public static int row_linhasecao = 0x7f0b008f;
        public static int row_printer = 0x7f0b0090;
        public static int row_resumo = 0x7f0b0091;
        public static int spinner_item = 0x7f0b0095;

        private layout() {}
    }

    public static final class menu {
        public static int activity_main = 0x7f0d0000;

        private menu() {}
    }

    public static final class raw {
        public static int sectigo_r46_usertrust = 0x7f0f0000;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int hello_world = 0x7f100048;
        public static int login_email_hint = 0x7f100055;
        public static int login_password_hint = 0x7f100056;
        public static int login_signup_hint = 0x7f100057;
        public static int menu_settings = 0x7f10007e;
        public static int register = 0x7f1000c2;
        public static int signup_login_hint = 0x7f1000c9;

        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme = 0x7f11000b;
        public static int AppTheme = 0x7f11000c;
        public static int AppTheme_NoActionBar = 0x7f11000d;
        public static int MySpinner = 0x7f110139;
        public static int headerText = 0x7f11046a;
        public static int headerTextPrimary = 0x7f11046b;
        public static int linearParent = 0x7f11046c;
        public static int loginButton = 0x7f11046d;
        public static int loginCard = 0x7f11046e;
        public static int loginParent = 0x7f11046f;
        public static int modifiedEditText = 0x7f110470;
        public static int parent = 0x7f110471;
        public static int subheaderText = 0x7f110472;
        public static int viewParent = 0x7f110473;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f130000;

        private xml() {}
    }
}
