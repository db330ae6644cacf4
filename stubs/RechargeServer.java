/*
 * Stand-in for the recharge server (https://recharge-host.example) and the currency server
 * (http://currency-service.example), which can't be had here. It keeps its accounts, countries,
 * operators, vouchers and feedback in memory and does the work that the app's calls ask for:
 * it checks passwords and md5(userid + password + key), finds a number's country by its calling code,
 * prices products in the account's currency, charges and credits balances, and refuses what is wrong.
 * stubs/hosts points both names at 127.0.0.1; the build makes target/stub.p12 for its TLS.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RechargeServer {

	static class Account {
		String password, currency, country;
		double balance;

		Account(String password, String currency, String country, double balance) {
			this.password = password;
			this.currency = currency;
			this.country = country;
			this.balance = balance;
		}
	}

	static class Operator {
		String id, name;
		String[] prefixes;
		int[] products;

		Operator(String id, String name, String[] prefixes, int... products) {
			this.id = id;
			this.name = name;
			this.prefixes = prefixes;
			this.products = products;
		}
	}

	static class Country {
		String iso, name, code, currency;
		List<Operator> operators = new ArrayList<>();

		Country(String iso, String name, String code, String currency, Operator... operators) {
			this.iso = iso;
			this.name = name;
			this.code = code;
			this.currency = currency;
			this.operators.addAll(List.of(operators));
		}
	}

	static final Map<String, Double> USD_RATE = Map.of("USD", 1.0, "INR", 0.012, "GBP", 1.27);
	static final List<Country> countries = List.of(
			new Country("IN", "India", "91", "INR",
					new Operator("1101", "Airtel", new String[] { "98", "99" }, 10, 50, 100, 200),
					new Operator("1102", "Jio", new String[] { "70", "89" }, 20, 100, 300),
					new Operator("1103", "Dish TV", new String[] { "30" }, 150, 300, 3000)),
			new Country("US", "United States", "1", "USD",
					new Operator("2101", "AT&T", new String[] { "212", "646" }, 10, 20, 50),
					new Operator("2102", "T-Mobile", new String[] { "917", "347" }, 15, 30)),
			new Country("GB", "United Kingdom", "44", "GBP",
					new Operator("3101", "EE", new String[] { "74", "75" }, 10, 20),
					new Operator("3102", "Vodafone", new String[] { "77" }, 5, 10, 25)));

	static Map<String, Account> accounts;
	static Map<String, Double> vouchers;
	static Set<String> usedVouchers;
	public static List<String> feedback;
	/** Set by a test: how long each answer waits, and which server answers 503, as a slow or unreachable one. */
	public static volatile long delayMillis;
	public static volatile boolean rechargeDown, currencyDown;
	private static boolean started;

	/** The accounts, vouchers and feedback as they are at the start. */
	public static synchronized void reset() {
		accounts = new HashMap<>();
		accounts.put("usreseller", new Account("secret1", "USD", "US", 40));
		accounts.put("inreseller", new Account("secret2", "INR", "IN", 2500));
		accounts.put("gbreseller", new Account("p&ss+w0rd", "GBP", "GB", 30));
		vouchers = new HashMap<>(Map.of("111122223333", 20.0, "444455556666", 5.0)); // in USD
		usedVouchers = new HashSet<>();
		feedback = new ArrayList<>();
		delayMillis = 0;
		rechargeDown = currencyDown = false;
	}

	/** Starts both servers once in this JVM. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		reset();
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/iconnectpay/orangemobitop", RechargeServer::handle);
		https.createContext("/customdialer/controller.php", RechargeServer::handle);
		https.start();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/customdialer/getcurrency", RechargeServer::handle);
		http.start();
		started = true;
	}

	static void handle(HttpExchange ex) throws IOException {
		if (ex.getLocalAddress().getPort() == 80 ? currencyDown : rechargeDown) {
			ex.sendResponseHeaders(HttpURLConnection.HTTP_UNAVAILABLE, -1);
			ex.close();
			return;
		}
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		Map<String, Object> answer;
		synchronized (RechargeServer.class) {
			answer = answer(ex.getRequestURI().getPath(), q);
		}
		byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, Object> answer(String path, Map<String, String> q) {
		String method = path.endsWith("/getcurrency") ? "getcurrency" : q.getOrDefault("method", "");
		String userid = q.getOrDefault("userid", "");
		Account acc = accounts.get(userid);
		boolean controller = path.endsWith("/controller.php");
		switch (method) {
		case "securelogin":
			if (!controller)
				break;
			if (acc == null || !acc.password.equals(q.get("ps")))
				return map("status", "failure", "message", "Invalid userid or password");
			return map("status", "success", "balance", money(acc.balance), "message", "Welcome " + userid);
		case "getcurrency":
			if (acc == null)
				return error("1", "Unknown user");
			return map("error_code", "0", "currency", acc.currency, "country", acc.country);
		case "getbalance":
			if (!controller)
				break;
			if (acc == null)
				return error("1", "Unknown user");
			return map("error_code", "0", "balance", money(acc.balance));
		case "feedback":
			if (!controller)
				break;
			if (acc == null)
				return error("1", "Unknown user");
			String message = q.getOrDefault("message", "").trim();
			if (message.isEmpty())
				return error("7", "Empty message");
			feedback.add(userid + ": " + message);
			return map("error_code", "0", "message", "Thank you for your feedback");
		case "getoperatorlist":
			if (controller)
				break;
			for (Country c : countries) {
				if (c.iso.equals(q.get("countryid"))) {
					List<String> names = new ArrayList<>(), ids = new ArrayList<>();
					for (Operator op : c.operators) {
						names.add(op.name);
						ids.add(op.id);
					}
					return map("error_code", "0", "operator", String.join(",", names), "operatorid", String.join(",", ids),
							"message", "");
				}
			}
			return error("3", "Unknown country");
		case "destination_info":
		case "topup":
		case "mobilerecharge":
		case "voucher_topup":
			if (controller)
				break;
			if (acc == null)
				return error("1", "Unknown user");
			if (!md5(userid + acc.password + q.getOrDefault("key", "")).equals(q.get("md5")))
				return error("2", "Authentication failed");
			if (method.equals("voucher_topup"))
				return voucher(acc, q.getOrDefault("pin", ""));
			return recharge(method, acc, q);
		default:
		}
		return error("9", "Unknown method");
	}

	static Map<String, Object> recharge(String method, Account acc, Map<String, String> q) {
		String number = q.getOrDefault(method.equals("topup") ? "destination" : "number", "").trim();
		Country country = null;
		for (Country c : countries)
			if (number.startsWith(c.code) && (country == null || c.code.length() > country.code.length()))
				country = c;
		String national = country == null ? "" : number.substring(country.code.length());
		if (!national.matches("[0-9]{6,12}"))
			return error("3", "Unknown number " + number);
		Operator op = country.operators.get(0);
		for (Operator o : country.operators)
			for (String p : o.prefixes)
				if (national.startsWith(p))
					op = o;
		if (q.containsKey("operatorid")) {
			op = null;
			for (Operator o : country.operators)
				if (o.id.equals(q.get("operatorid")))
					op = o;
			if (op == null)
				return error("4", "Operator " + q.get("operatorid") + " does not serve " + country.name);
		}
		double rate = USD_RATE.get(country.currency) / USD_RATE.get(acc.currency);
		if (method.equals("destination_info")) {
			List<String> products = new ArrayList<>(), prices = new ArrayList<>();
			List<Map<String, Object>> priceList = new ArrayList<>();
			for (int p : op.products) {
				String price = money(p * rate);
				products.add(String.valueOf(p));
				prices.add(price);
				priceList.add(map("product", String.valueOf(p), "price", price));
			}
			return map("error_code", "0", "country", country.name, "countryid", country.iso, "operator", op.name,
					"operatorid", op.id, "product_list", String.join(",", products), "retail_price_list",
					String.join(",", prices), "destination_currency", country.currency, "price_list", priceList,
					"message", "");
		}
		int product = -1;
		for (int p : op.products)
			if (String.valueOf(p).equals(q.getOrDefault("sel_price", "").trim()))
				product = p;
		if (product < 0)
			return error("5", op.name + " has no product " + q.get("sel_price"));
		double charge = Math.round(product * rate * 100) / 100.0;
		if (charge > acc.balance)
			return error("6", "Insufficient balance");
		acc.balance -= charge;
		if (method.equals("mobilerecharge"))
			return map("error_code", "0", "balance", money(acc.balance));
		return map("error_code", "0", "message", "Recharge of " + product + " " + country.currency + " to "
				+ number + " successful", "to", number, "price", String.valueOf(product), "new_balance", money(acc.balance));
	}

	static Map<String, Object> voucher(Account acc, String pin) {
		if (usedVouchers.contains(pin))
			return error("8", "Voucher already used");
		Double usd = vouchers.get(pin);
		if (usd == null)
			return error("8", "Invalid voucher PIN");
		usedVouchers.add(pin);
		double credit = Math.round(usd / USD_RATE.get(acc.currency) * 100) / 100.0;
		acc.balance += credit;
		return map("error_code", "0", "message", "Voucher of " + money(credit) + " " + acc.currency + " credited",
				"new_balance", money(acc.balance));
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static Map<String, Object> error(String code, String message) {
		return map("error_code", code, "message", message);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
