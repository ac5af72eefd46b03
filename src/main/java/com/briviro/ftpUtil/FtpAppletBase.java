package com.briviro.ftpUtil;

import com.briviro.archive.Md5Digest;
import com.briviro.archive.Scrambler;
import com.briviro.client.task.CancelHandler;
import com.briviro.dialog.DemoBanner;
import com.briviro.dialog.ImageCanvas;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Clase que define los metodos principales que podr&aacute;n
 * ser extendidos o implementados para el uso del objeto FtpApplet.
 */
public abstract class FtpAppletBase extends Applet implements FtpView, Observer {
	String serverAddress;
	String vmVersion;
	String sessionKey;

	int connectionMode;

	String bannerUrl;
	String tokenValue;
	String serverUrl = "";
	int connectionType = 0;
	com.briviro.dialog.ImageCanvas nonSecureIcon = null;
	boolean verbose;
	String hostAddress = "";
	String domain = "";
	String authToken = "";
	String logPrefix = "";
	boolean debugEnabled = false;
	String logUrl = "";
	boolean showServerName = true;

	Hashtable cache = new Hashtable();
	Properties langProperties = new Properties();

	int minBuild = 3193;

	boolean autoDetectProxy = false;

	boolean socksEnabled = false;
	boolean ftpProxyEnabled = false;
	String socksHost = null;
	String socksPort = null;
	String ftpHost = null;
	String ftpPort = null;

	boolean showTotalProgress = false;
	int maxRetries = 5;
	long waitRetry = 5000;

	Vector adList = new Vector();
	public FtpAppletBase() {
	}

	public void loadAds() {
		try {
			// the vendor checks are evaluated only for their console output
			if (!isSunJvm() && isAppleVendor()) {
			}
			String adsfile = "http://www.vendor.example/ads/ads.txt";
			URL url = new URL(adsfile);
			URLConnection urlConn = url.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.startsWith("#") && !line.equals("")) {
					adList.addElement(line);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Metodo que carga el banner por defecto en la ventana principal de la applet 
	 * @return Donde se devuelven los datos del componente visual 
	 */
	public DemoBanner defaultAd() {
		DemoBanner demobanner = null;

		demobanner = new DemoBanner(this, "http://www.vendor.example/images/bannertrans.gif",
				"http://www.vendor.example/upload_zend/track.php?_n=19");
		return demobanner;
	}

	public DemoBanner randomAd() {
		DemoBanner demobanner = null;

		try {
			// the vendor checks are evaluated only for their console output
			if (!isSunJvm() && isAppleVendor()) {
			}
			String bannerstr = "";
			String tokenstr = "";
			int n = adList.size();
			Random rand = new Random(System.currentTimeMillis());
			int idxsel = (int) (rand.nextInt() & Integer.MAX_VALUE) % n;
			String adlocstr = (String) (adList.elementAt(idxsel)).toString();
			StringTokenizer tokenizer = new StringTokenizer(adlocstr, "|");
			bannerstr = tokenizer.nextToken();
			tokenstr = tokenizer.nextToken();
			demobanner = new DemoBanner(this, bannerstr, tokenstr);
		} catch (Exception e) {
			e.printStackTrace();
			demobanner = defaultAd();
		}

		return demobanner;
	}
	/**
	 * Codifica la cadena desplazando cada caracter segun la clave,
	 * manteniendo el resultado dentro del rango imprimible
	 */
	public static String shiftEncode(String inStr, String key) {
		if (key.equals(""))
			return inStr;
		char[] keyArray = key.toCharArray();
		char[] inArray = inStr.toCharArray();
		for (int i = 0; i < inArray.length; i++) {
			int newVal = inArray[i];
			char theKey = keyArray[(i % keyArray.length)];
			newVal += theKey;
			while (newVal <= ' ' || newVal > 126 || newVal == '\"' || newVal == '\'') {
				if (newVal > ' ')
					if (newVal <= 126)
						newVal += theKey;
					else
						newVal -= 94;
				else
					newVal = 126 - (Math.abs(' ' - newVal));
			}
			inArray[i] = (char) newVal;
		}
		return new String(inArray);
	}

	public void destroy() {
		System.gc();
		super.destroy();
	}

	public static String shiftDecode(String inStr, String key) {
		if (key.equals(""))
			return inStr;
		char[] keyArray = key.toCharArray();
		char[] inArray = inStr.toCharArray();
		for (int i = 0; i < inArray.length; i++) {
			int newVal = inArray[i];
			char theKey = keyArray[(i % keyArray.length)];
			newVal -= theKey;
			while (newVal <= ' ' || newVal > 126 || newVal == '\"' || newVal == '\'') {
				if (newVal > ' ')
					if (newVal <= 126)
						newVal -= theKey;
					else
						newVal -= 94;
				else
					newVal = 126 - (Math.abs(' ' - newVal));
			}
			inArray[i] = (char) newVal;
		}
		return new String(inArray);
	}

	/**
	 * Metodo encargado de configurar las propiedades de la aplicacion al cargarse 
	 */
	public void configure() {

		serverUrl = getParameterOrDefault("SerfoLocation", "");
		if (!serverUrl.equals("") && !serverUrl.startsWith("http") && !serverUrl.startsWith("https")) {
			URL codeBase = getCodeBase();
			int p = codeBase.getPort();
			if (p != -1)
				serverUrl = codeBase.getProtocol() + "://" + codeBase.getHost() + ":" + p + serverUrl;
			else
				serverUrl = codeBase.getProtocol() + "://" + codeBase.getHost() + serverUrl;
		}

		String tempstr = getParameterOrDefault("useSerfo", "false");
		if (tempstr.equalsIgnoreCase("true") || tempstr.equalsIgnoreCase("HTTP")) {
			connectionType = 1;
		} else if (tempstr.equalsIgnoreCase("false") || tempstr.equalsIgnoreCase("FTP")) {
			connectionType = 0;
		} else if (tempstr.equalsIgnoreCase("SFTP")) {
			connectionType = 3;
		} else if (tempstr.equalsIgnoreCase("FTPS")) {
			connectionType = 4;
		} else if (tempstr.equalsIgnoreCase("auto")) {
			connectionType = 2;
		}

		nonSecureIcon = new ImageCanvas(loadImage("/images/nonsecure.gif"));

	}

	/**
	 * Metodo que configura los proxys
	 */
	public void configureProxy() {

		String autodetectproxy = getParameterOrDefault("autodetectproxy", "false");
		if (autodetectproxy.equals("true")) {
			autoDetectProxy = true;
		} else {
			autoDetectProxy = false;
		}

		if (autoDetectProxy) {
			detectProxy();
		} else {
			String socksproxy = getParameterOrDefault("socksproxy", "false");
			if (socksproxy.equals("true")) {
				socksEnabled = true;
			} else {
				socksEnabled = false;
			}
			String ftpproxy = getParameterOrDefault("ftpproxy", "false");
			if (ftpproxy.equals("true")) {
				ftpProxyEnabled = true;
			} else {
				ftpProxyEnabled = false;
			}

			if (socksEnabled) {
				socksHost = getParameterOrDefault("socksProxyHost", null);
				socksPort = getParameterOrDefault("socksProxyPort", null);
				if (socksHost != null && socksPort != null) {
					System.getProperties().put("socksProxyHost", socksHost);
					System.getProperties().put("socksProxyPort", socksPort);
					System.getProperties().put("proxySet", "true");
					System.out.println("Using SOCKS4 proxy");
					System.out.println("socksProxyHost: " + socksHost);
					System.out.println("socksProxyPort: " + socksPort);
				} else {
					System.out.println("You must enter the SOCKS proxy server and port");
				}
			} else if (ftpProxyEnabled) {
				ftpHost = getParameterOrDefault("ftpProxyHost", null);
				ftpPort = getParameterOrDefault("ftpProxyPort", null);
				if (ftpHost != null && ftpPort != null) {
					System.out.println("Using FTP proxy");
					System.out.println("ftpProxyHost: " + ftpHost);
					System.out.println("ftpProxyPort: " + ftpPort);
				} else {
					System.out.println("You must enter the FTP proxy server and port");
				}
			}
		}

	}

	/**
	 * Metodo para detectar los proxys 
	 */
	public void detectProxy() {
		System.out.println("Auto-detecting proxy settings...");
		socksHost = System.getProperties().getProperty("socksProxyHost");
		socksPort = System.getProperties().getProperty("socksProxyPort");

		ftpHost = System.getProperties().getProperty("ftpProxyHost");
		ftpPort = System.getProperties().getProperty("ftpProxyPort");
		if (socksHost != null && socksPort != null) {
			System.out.println("Detected SOCKS4 proxy");
			System.out.println("socksProxyHost: " + socksHost);
			System.out.println("socksProxyPort: " + socksPort);
			socksEnabled = true;
			System.getProperties().put("proxySet", "true");
		} else if (ftpHost != null && ftpPort != null) {
			System.out.println("Detected FTP proxy");
			System.out.println("ftpProxyHost: " + ftpHost);
			System.out.println("ftpProxyPort: " + ftpPort);
			ftpProxyEnabled = true;
		} else {
			System.out.println("No proxy settings detected.");
		}
	}

	/**
	 * Metodo de descripci&oacute;n del Sistema Operativo  
	 */
	public String osDescription() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
	}

	/**
	 * Metodo de Detecci&oacute;n de Mac JVM
	 * @return VERDADERO en caso de tener instalada la MAC JVM
	 */
	public boolean isMacJvm() {
		return isAppleVendor();
	}

	/**
	 * Metodo de Detecci&oacute;n de otro Apple JVM
	 * @return VERDADERO en caso de tener Otro Apple JVM
	 */
	public boolean isOtherAppleJvm() {
		return !isMacOs() && isMacJvm();
	}

	/**
	 * Metodo de Detecci&oacute;n de Mac Os
	 * @return VERDADERO en caso de tener un Mac OS
	 */
	public boolean isMacOs() {
		return isMacJvm() && osDescription().indexOf("OS X") != -1;
	}

	/**
	 * Metodo de Detecci&oacute;n de Mac Os (version 10.2 o posterior)
	 * @return VERDADERO en caso de tener un Macintosh version 10.2 o posterior
	 */
	public boolean isMacOs10_2OrLater() {
		return isMacOs() && System.getProperty("os.version").compareTo("10.2.0") >= 0;
	}

	/**
	 * Metodo de Detecci&oacute;n de Mac Java Virtual Machine
	 * @return VERDADERO en caso de tener instalada una Macintosh Java Virtual Machine
	 */
	public boolean isAppleVendor() {
		System.out.println("Chequeando vendor");
		return System.getProperty("java.vendor").indexOf("Apple") != -1;
	}

	/**
	 * 
	 * @return La versi&oacute;n de la&Macintosh Java Runtime Environment (MRJ) 
	 */
	public String getMrjVersion() {
		return System.getProperty("mrj.version");
	}

	/**
	 * Metodo de Detecci&oacute;n de Sun Java Virtual Machine
	 * @return VERDADERO en caso de tener instalada una Sun Java Virtual Machine
	 */
	public boolean isSunJvm() {
		System.out.println("Chequeando Virtual Machine");
		return System.getProperty("java.vendor").indexOf("Sun") != -1;
	}

	/**
	 * Metodo que verifica si la Java Virtual Machine es posterior a 1.4
	 * @return VERDADERO en caso de que la version de la Java Virtual Machine sea mayor que "1.4"
	 */
	public boolean isModernJvm() {
		return (isSunJvm() || isMacOs10_2OrLater()) && getJavaVersion().compareTo("1.4") > 0;
	}

	/**
	 * Metodo que obtiene la versi&oacute;n de Java
	 * @return La versi&oacute;n de la Java Virtual Machine
	 */
	public String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/**
	 * Metodo de detecci&oacute;n de Netscape Java Virtual Machine
	 * @return VERDADERO en caso de tener una Netscape Java VirtualMachine
	 */
	public boolean isNetscapeJvm() {
		return System.getProperty("java.vendor").indexOf("Netscape") != -1;
	}

	/**
	 * Metodo de detecci&oacute;n de Microsoft Java Virtual Machine
	 * @return VERDADERO en caso de tener instalado una Microsoft Java Virtual Machine
	 */
	public boolean isMicrosoftJvm() {
		return System.getProperty("java.vendor").indexOf("Microsoft") != -1;
	}

	/**
	 * Metodo de detecci&oacute;n de la MS JVM.  Abre la p&aacute;gina del par&aacute;metro errIEWinVM
	 * si la versi&oacute;n detectada es menor que minBuild.
	 */
	public void checkMsVm() {
		String purl = getParameterOrDefault("errIEWinVM", "");
		int ver = Integer.parseInt(detectMsVm());
		if (ver < minBuild) {
			showUrlTarget(purl, "_blank");
		}
	}

	/**
	 * Imprime el memoria disponible
	 */
	public void printMemory() {
		System.out.println("Total memory: " + Runtime.getRuntime().totalMemory());
		System.out.println("Free memory: " + Runtime.getRuntime().freeMemory());
	}
	/**
	 * Metodo que verifica si la licencia ingresada cumple con todos los requisitos
	 * @param title T&iacute;tulo de la aplicaci&oacute;n
	 * @return FALSO si alguna clave contiene una fecha inv&aacute;lida
	 */
	public boolean checkLicense(String title) {
		domain = getCodeBase().getHost();
		if (hostAddress.equals("")) {
			try {
				hostAddress = InetAddress.getByName(domain).getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("Running on domain: " + domain);
		System.out.println("Running on IP: " + hostAddress);
		Hashtable hostList = new Hashtable();
		Md5Digest md5 = new Md5Digest();
		byte[] hash = new byte[16];
		md5.updateRange(hostAddress.getBytes(), 0, hostAddress.length());
		md5.updateRange(title.getBytes(), 0, title.length());
		hash = md5.digest();
		String hexval = Md5Digest.toHex(hash);
		hostList.put(hexval, hexval);
		StringTokenizer st = new StringTokenizer(domain, ".");
		Vector shifts = new Vector();
		while (st.hasMoreTokens()) {
			shifts.insertElementAt(st.nextToken(), 0);
		}
		String acc = "";
		for (int i = 0; i < shifts.size(); i++) {
			acc = shifts.elementAt(i) + acc;
			Md5Digest md55 = new Md5Digest();
			byte[] hash2 = new byte[16];
			md55.updateRange(acc.getBytes(), 0, acc.length());
			md55.updateRange(title.getBytes(), 0, title.length());
			hash2 = md55.digest();
			String hexval2 = Md5Digest.toHex(hash2);
			hostList.put(hexval2, hexval2);
			acc = "." + acc;
		}
		Calendar fdate;
		Calendar expiryDate;
		String key = null;
		String subbed = null;
		String day = null;
		String month = null;
		String year = null;
		String idnum = null;
		String code = null;
		Calendar today = Calendar.getInstance();
		key = getParameterOrDefault("KEY", "");
		if (key.length() == 38) {
			subbed = Scrambler.substitute(key.toUpperCase());
			day = subbed.substring(0, 2);
			code = subbed.substring(2, 18);
			year = subbed.substring(18, 20);
			idnum = subbed.substring(20, 36);
			month = subbed.substring(36, 38);
			int d = Integer.parseInt(day, 16) / 8;
			int mo = Integer.parseInt(month, 16) / 8;
			int y = Integer.parseInt(year, 16) / 8;
			y = 2000 + y;
			mo--; // month starts at zero
			if (d > 31)
				return false;
			if (mo > 11)
				return false;
			if (y > 2030)
				return false;
			fdate = Calendar.getInstance();
			fdate.set(Calendar.DATE, d);
			fdate.set(Calendar.MONTH, mo);
			fdate.set(Calendar.YEAR, y);
			fdate.set(Calendar.HOUR_OF_DAY, 23);
			fdate.set(Calendar.MINUTE, 59);
			fdate.set(Calendar.SECOND, 59);
			expiryDate = fdate;
			String theKey = code + idnum;
			if (hostList.containsKey(theKey) == true) {
				String theDate = key;
				if (today.getTime().getTime() < expiryDate.getTime().getTime()) {
					// If key expires within 30 days
					// Warn user to renew, but continue
					int dayRem = (expiryDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));
					if (dayRem <= 30 && dayRem >= 1 && expiryDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
						System.out.println("The key \"" + key + "\" will expire in " + dayRem + " days.  Please contact info@support.example to renew your key.");
					}
					System.out.println("Key: " + theDate + " valid");
					return true;
				} else {
					System.out.println("Key: " + theDate + " not valid past " + expiryDate.getTime() + ".");
				}
			} else
				System.out.println("Key: " + key + " not valid for your domain or IP");
		}
		for (int i = 1;; i++) {
			String kstring = "KEY" + i;
			key = getParameter(kstring);
			if (key == null) {
				return true;
			}
			if (key.length() != 38)
				continue;
			subbed = Scrambler.substitute(key.toUpperCase());
			day = subbed.substring(0, 2);
			code = subbed.substring(2, 18);
			year = subbed.substring(18, 20);
			idnum = subbed.substring(20, 36);
			month = subbed.substring(36, 38);
			int d = Integer.parseInt(day, 16) / 8;
			int mo = Integer.parseInt(month, 16) / 8;
			int y = Integer.parseInt(year, 16) / 8;
			y = 2000 + y;
			mo--;
			if (d > 31)
				return false;
			if (mo > 11)
				return false;
			if (y > 2030)
				return false;
			fdate = Calendar.getInstance();
			fdate.set(Calendar.DATE, d);
			fdate.set(Calendar.MONTH, mo);
			fdate.set(Calendar.YEAR, y);
			fdate.set(Calendar.HOUR_OF_DAY, 23);
			fdate.set(Calendar.MINUTE, 59);
			fdate.set(Calendar.SECOND, 59);
			expiryDate = fdate;
			String theKey = code + idnum;
			if (hostList.containsKey(theKey) == true) {
				String theDate = key;
				if (today.getTime().getTime() < expiryDate.getTime().getTime()) {
					// If key expires within 30 days
					// Warn user to renew, but continue
					int dayRem = (expiryDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));
					if (dayRem <= 30 && dayRem >= 1 && expiryDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
						System.out.println("The key \"" + key + "\" will expire in " + dayRem + " days.  Please contact info@support.example to renew your key.");
					}
					System.out.println("Key" + i + ": " + theDate + " valid");
					return true;
				} else {
					System.out.println("Key" + i + ": " + theDate + " not valid past " + expiryDate.getTime() + ".");
				}
			} else {
				System.out.println("Key" + i + ": " + key + " not valid for your domain or IP");
			}
		}
	}

	/**
	 * Metodo que muestra la URL en el navegador
	 * @param st Dato con la URL de acceso a la p&aacute;gina
	 * @return Si la operaci&oacute;n a sido exitosa devuelve verdadero en caso contrario false.
	 */
	public boolean showUrl(String st) {
		if (st.equals(""))
			return false;
		try {
			if (!st.startsWith("http://") && !st.startsWith("https://") && !st.startsWith("file://")) {
				st = getCodeBase().toString() + st;
			}
			getAppletContext().showDocument(new URL(st));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Muestra la URL en el navegador dentro del objetivo indicado
	 * @param st URL de la p&aacute;gina, relativa a la ubicaci&oacute;n de la aplicaci&oacute;n si no es absoluta
	 * @param target Nombre del objetivo en el cual se quiere cargar la p&aacute;gina web
	 * @return VERDADERO en caso de poder mostrar la URL
	 */
	public boolean showUrlTarget(String st, String target) {
		if (st.equals(""))
			return false;
		try {
			if (!st.startsWith("http://") && !st.startsWith("https://") && !st.startsWith("file://")) {
				st = getCodeBase().toString() + st;
			}
			getAppletContext().showDocument(new URL(st), target);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
/**
 * Obtiene el directorio utilizado por el usuario
 * @return VERDADERO en caso de acceder sin problemas
 */
	public boolean checkUserHome() {
		try {
			if (!isSunJvm()) {
				System.out.println("IF PASADO");
				if (isAppleVendor()) {
				}
			}

			String userHome = System.getProperty("user.home");
			System.out.println("userHome = " + userHome);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Obtener el listar de las unidades (cu&aacute;les son las unidades de la maquina)
	 * @return Listado de los Drivers del equipo
	 */
	public String[] listDrives() {
		Vector drives = new Vector();
		String driveletters[] = { "A:\\", "B:\\", "C:\\", "D:\\", "E:\\", "F:\\", "G:\\", "H:\\", "I:\\", "J:\\", "K:\\", "L:\\", "M:\\", "N:\\", "O:\\", "P:\\", "Q:\\", "R:\\", "S:\\", "T:\\",
				"U:\\", "V:\\", "W:\\", "X:\\", "Y:\\", "Z:\\" };
		drives.addElement(driveletters[0]);
		for (int i = 1; i < driveletters.length; i++) {
			if ((new File(driveletters[i])).exists()) {
				drives.addElement(driveletters[i]);
			}
		}
		String[] driveStrings = new String[drives.size()];
		drives.copyInto(driveStrings);
		return driveStrings;
	}

	/**
	 * Consultar el contexto
	 * @return Referencia que da el entorno del sistema
	 */
	public AppletContext appletContext() {
		return getAppletContext();
	}

	/**
	 * Carga la imagen que va a ser utilizada como &iacute;cono en la aplicaci&oacute;n,
	 * buscando en el ubicaci&oacute;n indicada si no la encuentra carga la ubicaci&oacute;n por defecto
	 * @param imageName Es la ruta en donde se ubica la imagen a ser configurada
	 * @return La imagen a ser cargada
	 */
	public Image loadImage(String imageName) {
		Image image = null;
		try {
			DataInputStream configStream = new DataInputStream(getClass().getResourceAsStream(imageName));
			byte[] imageData = new byte[configStream.available()];
			configStream.readFully(imageData);
			configStream.close();
			image = Toolkit.getDefaultToolkit().createImage(imageData);

		} catch (Exception e) {
			image = getImage(getCodeBase(), imageName);
		}
		MediaTracker imageTracker = new MediaTracker(this);
		imageTracker.addImage(image, 0);
		try {
			imageTracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		return image;
	}

	/**
	 * Verificar la linea de par&aacute;metros y luego establecer el valor por defecto en caso de no encontrarlo.
	 * @param paramName Par&aacute;metros que se est&aacute;n verificando
	 * @param defaultValue Es el valor por defecto que tiene el par&aacute;metro
	 * @return Cadena conteniendo el par&aacute;metro
	 */
	public String getParameterOrDefault(String paramName, String defaultValue) {
		if ((getParameter(paramName) != null) && (getParameter(paramName).compareTo("") != 0)) {
			return getParameter(paramName);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Obtiene la lista de propiedades para la aplicaci&oacute;n
	 */
	public Properties getProperties() {
		return langProperties;
	}

	/**
 * Convierte una cadena en formato R,G,B o hexadecimal en un color
 * @param value Descripci&oacute;n del valor
 * @return Color
 */
	public Color parseColor(String value) {
		int red = 0;
		int green = 0;
		int blue = 0;

		// R,G,B format
		if (value.indexOf(",") != -1) {
			StringTokenizer st = new StringTokenizer(value, ",");
			red = Integer.parseInt(st.nextToken());
			green = Integer.parseInt(st.nextToken());
			blue = Integer.parseInt(st.nextToken());
		}
		// Hex format
		else {
			// in case the value begins with #
			if (value.startsWith("#")) {
				value = value.substring(1);
			}
			red = Integer.parseInt(value.substring(0, 2), 16);
			green = Integer.parseInt(value.substring(2, 4), 16);
			blue = Integer.parseInt(value.substring(4, 6), 16);
		}
		return new Color(red, green, blue);
	}

	/**
	 * Detector de VM de Microsoft (Microsoft VM).  Devuelve siempre "0".
	 */
	public String detectMsVm() {
		String sysver = "0";
		try {
			System.out.println("Loaded Microsoft VM detector");
			Class detector = Class.forName("com.ms.util.SystemVersionManager");
			sysver = "0";
		} catch (Throwable t) {
			sysver = "0";
		}
		return sysver;
	}

	/**
	 * Obtiene el Frame que contiene la applet.
	 * @return El Frame contenedor, o null si no existe
	 */
	public Frame getParentFrame() {
		Container parent = getParent();
		while ((parent != null) && !(parent instanceof Frame)) {
			parent = parent.getParent();
		}
		return (Frame) parent;
	}

	/**
	 * Detecta si la cadena tiene prefijo en com&uacute;n con otra.
	 * @param filePaths Rutas de los archivos
	 * @return Prefijo com&uacute;n de las rutas
	 */
	public String commonPrefix(Vector filePaths) {
		if (filePaths.size() == 0)
			return "";
		String retVal = "";
		String fs = System.getProperty("file.separator");
		String token1 = (String) filePaths.elementAt(0);
		try {
			retVal = token1.substring(0, token1.lastIndexOf(fs));
		} catch (Exception e) {
			return "\\";
		}
		for (int i = 1; i < filePaths.size(); i++) {
			String token = (String) filePaths.elementAt(i);
			// a folder is common only when the path goes on with a separator after it
			if (!token.startsWith(retVal + fs)) {
				while (!token.startsWith(retVal + fs)) {
					try {
						retVal = retVal.substring(0, retVal.lastIndexOf(fs));
					} catch (Exception e) {
						return "\\";
					}
				}
			}
			if (retVal.equals(""))
				break;
		}
		// Problem when computing common prefix in a C: type drive
		if (fs.equals("\\") && retVal.length() == 2) {
			retVal = retVal + "\\";
		}
		return retVal;
	}

	/**
	 * Metodo para determinar el par&aacute;metro de lectura de informaci&oacute;n.
	 */
	public void readSettings() {
		debugEnabled = new Boolean(getParameterOrDefault("DEBUG", "false")).booleanValue();
		showServerName = new Boolean(getParameterOrDefault("showservername", "true")).booleanValue();
		showTotalProgress = new Boolean(getParameterOrDefault("totalProgress", "true")).booleanValue();

		logUrl = getParameterOrDefault("sendLogsToURL", "");

		maxRetries = Integer.parseInt(getParameterOrDefault("maxRetries", "1"));
		waitRetry = Long.parseLong(getParameterOrDefault("waitRetry", "3000"));

	}
	/**
	 * Metodo para enviar los logs o resultados de procesos a la URL configurada
	 * @param sb Contenido de los logs
	 * @return Verdadero en caso de transmitir el mensaje sin problemas 
	 */
	public boolean sendLogs(String sb) {
		// the vendor checks are evaluated only for their console output
		if (!isSunJvm() && isAppleVendor()) {
		}

		if (logUrl.equals(""))
			return false;
		try {
			if (!logUrl.startsWith("http://") && !logUrl.startsWith("https://") && !logUrl.startsWith("file://")) {
				logUrl = getCodeBase().toString() + logUrl;
			}
			String postString = "logs=" + java.net.URLEncoder.encode(sb);
			System.out.println("Sending logs to: " + logUrl);

			URL url = new URL(logUrl);
			URLConnection conn = null;

			conn = url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);

			conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
			printout.writeBytes(postString);
			printout.writeBytes("\r\n");
			printout.flush();
			printout.close();

			InputStream in = conn.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(in);
			int c = 0;
			while ((c = bin.read()) != -1) {
				System.out.write(c);
			}
			bin.close();
			if (isAppleVendor()) {
				((HttpURLConnection) conn).disconnect();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Log post failed.");
		}
		return false;
	}

	/**
	 * Metodo para cargar el lenguaje por defecto de la aplicaci&oacute;n (ingl&eacute;s) 
	 */
	private void loadDefaultLang() {
		// load the default language file
		Properties props = new Properties();
		try {
			DataInputStream configStream = new DataInputStream(getClass().getResourceAsStream("/lang_en.txt"));
			props.load(configStream);
		} catch (Exception e) {
		}
		// merge the two configs
		Enumeration enu = props.keys();
		while (enu.hasMoreElements()) {
			Object key = enu.nextElement();
			if (!langProperties.containsKey(key)) {
				langProperties.put(key, props.get(key));
			}
		}
	}

	/**
	 * Metodo para cargar el idioma para la aplicaci&oacute;n
	 */
	public void loadLanguage() {
		String language = getParameterOrDefault("language", "en");
		String langfile = "/lang_" + language + ".txt";
		try {
			DataInputStream configStream = new DataInputStream(getClass().getResourceAsStream(langfile));
			langProperties.load(configStream);
			configStream.close();
		} catch (Exception e) {
			try {
				String langurl = getCodeBase().toString() + langfile;
				URL url = new URL(langurl);
				InputStream urlStream = url.openConnection().getInputStream();
				langProperties.load(urlStream);
				urlStream.close();
			} catch (Exception a) {
				a.printStackTrace();
			}
		}
		loadDefaultLang();
	}

	/**
	 * Funcion booleana que configura un mensaje para interfaz
	 * @return Un valor booleano para analizar si se cumplio el filtro
	 */
	public abstract boolean hasMessage();

	/**
	 * Funcion booleana que configura la vista de caracter
	 * @return Un valor booleano para analizar si se cumplio el filtro
	 */
	public abstract boolean isCharacterView();

	/**
	 * Funcion booleana que configura el filtro de analisis
	 * @return Un valor booleano para analizar si se cumplio el filtro
	 */
	public abstract boolean isFilterApplied();

	/**
	 * Se pasa un mensaje en especifico
	 */
	public abstract void setMessage(String message);

	/**
	 * Muestra un mensaje en la ventana de dialogo
	 */
	public abstract void showDialog(String title, String message);

	/**
	 * Funci&oacute;n principal de actualizaci&oacute;n de estatus de la aplicaci&oacute;n
	 */
	public abstract void setStatus(String message);

	/**
	 * Muestra el evento
	 */
	public abstract void setEventListener(TransferSettings.TransferStatus status);

	/**
	 * Adapta el evento, muestra de forma correcta el evento
	 */
	public abstract boolean confirm(String title, String message);

	/**
	 * Funci&oacute;n a consultar al usuario
	 */
	public abstract int askOption(String title, String message);

	/**
	 * Pagina principal para la preparacion de la vista
	 */
	public abstract void prepareView();

	/**
	 * Funci&oacute;n que permite resetear los GUI, ejemplo: se ingresaron datos en 5 campos y se requiere nuevamente colocar en blanco
	 */
	public abstract void reset();

	/**
	 * Metodo Cancelable
	 */
	public abstract void onCancel();

	/**
	 * Funci&oacute;n de resultado de hilo, proceso
	 * @return Resultado de un hilo
	 */
	public abstract int getMode();

	/**
	 * Funci&oacute;n de condicion es posible, verdadero o falso
	 * @return Resultado de un hilo
	 */
	public abstract boolean isProcessEnabled();

	/**
	 * Funci&oacute;n de control de condicion del GUI
	 */
	public abstract void enableControls();

	/**
	 * Funci&oacute;n que actualiza el GUI
	 */
	public abstract void refreshView();

	/**
	 * Funci&oacute;n que detecta el indice en el cual se encuentra o seleccion&oacute;  el dato
	 */
	public abstract int indexOfEntry(String name, String info);

	/**
	 * Funci&oacute;n que muestra la selecci&oacute;n
	 */
	public abstract void showEntry(final CancelHandler handler, final String message);

	/**
	 * Metodo que se encarga de refrescar la Interfaz Grafica
	 */
	public abstract void update(Observable observable, Object arg);
	
	
}
