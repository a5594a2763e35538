// Stand-in for the data of the app's own server, which can't be had. Written for this project from
// the app's network client and models; the contract is ../shared/API.md.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's data, kept in memory, and its endpoints. The seed (stubserver/seed.json on
 * the class path) gives the song groups, the files, the global categories with their courses and
 * the coupon prices, shared by every token. Each token has its own account: profile, user
 * categories and courses, patients, play history and coupon requests. Every answer is computed
 * from this data and the request.
 */
public class Store {
	/** Marks a coupon that is registered but waits for its customer to sign up. */
	public static final Customer WAITING = new Customer("");

	/**
	 * Registered coupons: code to its customer, or to WAITING. Empty at start. The stand-in never
	 * adds a coupon (a coupon is a purchase); only test code does.
	 */
	public final Map<String, Customer> coupons = new ConcurrentHashMap<String, Customer>();

	private final List<JSONObject> groups = new ArrayList<JSONObject>();
	private final List<JSONObject> files = new ArrayList<JSONObject>();
	private final List<JSONObject> globalCategories = new ArrayList<JSONObject>();
	private final JSONObject prices;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private int lastId;

	/**
	 * A customer's profile. A test registers a paid coupon with one, e.g.
	 * {@code store.coupons.put("ABC", new Store.Customer("山田太郎", "taro@example.com"))}.
	 */
	public static class Customer {
		private static final AtomicInteger count = new AtomicInteger();
		public final String id;
		public final String token;
		public String customername = "";
		public String hiraname = "";
		public String email = "";
		public String mobile = "";
		public String address = "";
		public String birthday = "";
		public String lat = "";
		public String lng = "";

		/** A new customer with its own id and token. */
		public Customer(String customername, String email) {
			id = "customer" + count.incrementAndGet();
			token = UUID.randomUUID().toString().replace("-", "");
			this.customername = customername;
			this.email = email;
		}

		/** The empty profile of a token nobody has logged in with. */
		Customer(String token) {
			id = "";
			this.token = token;
		}

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("id", id).put("customername", customername).put("hiraname", hiraname)
					.put("email", email).put("mobile", mobile).put("address", address).put("token", token);
		}
	}

	/** One token's own data. Lists of history and coupon requests are newest first. */
	public static class Account {
		public Customer customer;
		/** User categories, each with its "courses" and their "ongenfiles". */
		public final List<JSONObject> categories = new ArrayList<JSONObject>();
		public final List<JSONObject> patients = new ArrayList<JSONObject>();
		public final List<JSONObject> history = new ArrayList<JSONObject>();
		public final List<JSONObject> couponRequests = new ArrayList<JSONObject>();

		Account(Customer customer) {
			this.customer = customer;
		}
	}

	/** Bad input: answered with HTTP 400 and this message. */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String message) {
			super(message);
		}
	}

	Store() throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(Store.class.getResourceAsStream("seed.json").readAllBytes(),
				StandardCharsets.UTF_8));
		JSONArray array = seed.getJSONArray("groups");
		for (int i = 0; i < array.length(); i++) {
			groups.add(array.getJSONObject(i));
		}
		// A file names its groups by id; answers show them as {id, groupname}.
		array = seed.getJSONArray("files");
		for (int i = 0; i < array.length(); i++) {
			JSONObject file = array.getJSONObject(i);
			JSONArray ids = file.getJSONArray("groups");
			JSONArray fileGroups = new JSONArray();
			for (int j = 0; j < ids.length(); j++) {
				fileGroups.put(find(groups, "id", ids.getString(j)));
			}
			files.add(file.put("groups", fileGroups));
		}
		// A course names its files by id, in order; answers show them as "ongenfiles".
		array = seed.getJSONArray("categories");
		for (int i = 0; i < array.length(); i++) {
			JSONObject category = array.getJSONObject(i);
			JSONArray courses = category.getJSONArray("courses");
			for (int j = 0; j < courses.length(); j++) {
				JSONArray ids = (JSONArray) courses.getJSONObject(j).remove("files");
				JSONArray songs = new JSONArray();
				for (int k = 0; k < ids.length(); k++) {
					songs.put(copy(find(files, "id", ids.getString(k))).put("order_number", k));
				}
				courses.getJSONObject(j).put("ongenfiles", songs);
			}
			globalCategories.add(category);
		}
		prices = seed.getJSONObject("prices");
	}

	/**
	 * The data of a token. A new account belongs to the registered customer with that token, if
	 * any, else to an empty profile.
	 */
	public synchronized Account account(String token) {
		String key = token == null ? "" : token;
		Account account = accounts.get(key);
		if (account == null) {
			Customer customer = new Customer(key);
			for (Customer registered : coupons.values()) {
				if (registered != WAITING && registered.token.equals(key)) {
					customer = registered;
				}
			}
			account = new Account(customer);
			accounts.put(key, account);
		}
		return account;
	}

	/**
	 * The JSON text that answers a request, or null for an endpoint the server does not have.
	 * Throws Refused for bad input.
	 */
	synchronized String answer(String method, String endpoint, Map<String, String> p) throws JSONException {
		Account a = account(p.get("token"));
		switch (method + " " + endpoint) {
		case "POST auth/login":
			return login(p);
		case "POST auth/sign-up":
			return signUp(p);
		case "GET auth/logout":
			return ok(new JSONObject());
		case "GET auth/info":
			return ok(a.customer.toJson());
		case "GET customer/profile":
			return ok(a.customer.toJson().put("coupons", new JSONArray(a.couponRequests)));
		case "POST customer/profile":
			a.customer.customername = param(p, "name", a.customer.customername);
			a.customer.hiraname = param(p, "name_hiragana", a.customer.hiraname);
			a.customer.lat = param(p, "lat", a.customer.lat);
			a.customer.lng = param(p, "long", a.customer.lng);
			return ok(a.customer.toJson());
		case "POST customer/update-profile":
			a.customer.email = param(p, "email", a.customer.email);
			a.customer.customername = param(p, "customername", a.customer.customername);
			a.customer.mobile = param(p, "mobile", a.customer.mobile);
			a.customer.address = param(p, "address", a.customer.address);
			return ok(a.customer.toJson());
		case "GET coupon/price":
			return ok(prices);
		case "POST coupon/create":
			return ok(createCouponRequest(a, p.get("duration")));
		case "POST category/search": {
			List<JSONObject> records = new ArrayList<JSONObject>();
			for (JSONObject category : categories(a)) {
				records.add(new JSONObject(category, new String[] {"id", "categoryname", "type"}));
			}
			return ok(records(page(records, p)));
		}
		case "GET category/get":
			return ok(category(a, p.get("id")));
		case "POST category/create": {
			String name = required(p, "category_name");
			JSONObject category = new JSONObject().put("id", newId("category")).put("categoryname", name).put("type", "user")
					.put("courses", new JSONArray());
			a.categories.add(category);
			return ok(category);
		}
		case "POST category/update": {
			JSONObject category = changeable(category(a, p.get("category_id")));
			return ok(category.put("categoryname", required(p, "category_name")));
		}
		case "POST category/delete": {
			JSONObject category = changeable(category(a, p.get("category_id")));
			a.categories.remove(category);
			return ok(category);
		}
		case "POST course/create": {
			JSONObject category = changeable(category(a, p.get("category")));
			String name = required(p, "coursename");
			JSONObject course = new JSONObject().put("id", newId("course")).put("coursename", name).put("type", "user")
					.put("status", 1).put("ongenfiles", new JSONArray());
			category.getJSONArray("courses").put(course);
			return ok(course);
		}
		case "POST course/update": {
			String id = p.get("course_id");
			JSONObject course = course(changeable(categoryOfCourse(a, id)), id);
			return ok(course.put("coursename", required(p, "course_name")));
		}
		case "POST course/delete": {
			String id = p.get("course_id");
			JSONArray courses = changeable(categoryOfCourse(a, id)).getJSONArray("courses");
			return ok(courses.remove(indexOf(courses, "id", id)));
		}
		case "POST course/add-file":
			return ok(addFiles(a, p));
		case "POST course/remove-file": {
			String id = p.get("course_id");
			JSONObject course = course(changeable(categoryOfCourse(a, id)), id);
			JSONArray songs = course.getJSONArray("ongenfiles");
			songs.remove(fileIndex(songs, p.get("file_id"), id));
			return ok(course);
		}
		case "POST course/save-order": {
			String id = p.get("course_id");
			JSONObject course = course(changeable(categoryOfCourse(a, id)), id);
			JSONArray songs = course.getJSONArray("ongenfiles");
			for (Map.Entry<String, String> entry : p.entrySet()) {
				if (entry.getKey().startsWith("order[") && entry.getKey().endsWith("]")) {
					String fileId = entry.getKey().substring(6, entry.getKey().length() - 1);
					songs.getJSONObject(fileIndex(songs, fileId, id)).put("order_number", number(entry.getKey(), entry.getValue(), 0));
				}
			}
			return ok(course);
		}
		case "GET file/search": {
			String keyword = p.get("keyword");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject file : files) {
				if (keyword == null || keyword.equals("") || keyword.equals("null")
						|| file.getString("name").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))
						|| file.getString("hiraname").contains(keyword)) {
					found.add(file);
				}
			}
			return ok(records(page(found, p)));
		}
		case "GET group/search":
		case "GET trial/group-search":
			return ok(records(page(groups, p)));
		case "GET trial/group-detail": {
			JSONObject group = find(groups, "id", p.get("group_id"));
			if (group == null) {
				throw new Refused("Unknown group: " + p.get("group_id"));
			}
			List<JSONObject> groupFiles = new ArrayList<JSONObject>();
			for (JSONObject file : files) {
				if (indexOf(file.getJSONArray("groups"), "id", group.getString("id")) >= 0) {
					groupFiles.add(file);
				}
			}
			return ok(copy(group).put("files", page(groupFiles, p)));
		}
		case "GET patient/search":
			return ok(records(page(a.patients, p)));
		case "POST patient/create": {
			String name = required(p, "patient_name");
			JSONObject patient = new JSONObject().put("patient_id", newId("patient")).put("patient_name", name)
					.put("createddate", format(Calendar.getInstance()));
			for (String field : new String[] {"birthday", "address", "mobile", "email", "description"}) {
				patient.put(field, param(p, field, ""));
			}
			a.patients.add(patient);
			return ok(patient);
		}
		case "POST patient/update": {
			JSONObject patient = patient(a, p.get("id"));
			patient.put("patient_name", required(p, "patient_name"));
			for (String field : new String[] {"birthday", "address", "mobile", "email", "description"}) {
				patient.put(field, param(p, field, patient.getString(field)));
			}
			return ok(patient);
		}
		case "GET patient/delete": {
			JSONObject patient = patient(a, p.get("id"));
			a.patients.remove(patient);
			return ok(patient);
		}
		case "POST history/add":
			return ok(addHistory(a, p));
		case "GET history/search": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject record : a.history) {
				if (record.getString("patient_id").equals(p.get("patient_id"))) {
					found.add(record);
				}
			}
			return ok(records(new JSONArray(found)));
		}
		default:
			return null;
		}
	}

	/**
	 * A coupon with a customer logs in; one waiting for sign-up asks for it. Without a coupon, a
	 * token logs in again as its own customer.
	 */
	private String login(Map<String, String> p) throws JSONException {
		String code = p.get("coupon");
		if (code == null && p.containsKey("token")) {
			return envelope(account(p.get("token")).customer.toJson()).put("signup", false).toString();
		}
		Customer customer = code == null ? null : coupons.get(code);
		if (customer == null) {
			return new JSONObject().put("success", false).put("signup", false).put("message", "This coupon code is not valid.").toString();
		}
		if (customer == WAITING) {
			return new JSONObject().put("success", false).put("signup", true).toString();
		}
		account(customer.token).customer = customer;
		return envelope(customer.toJson()).put("signup", false).toString();
	}

	/** A coupon waiting for sign-up gets a new customer from the form. */
	private String signUp(Map<String, String> p) throws JSONException {
		String code = p.get("coupon");
		Customer customer = code == null ? null : coupons.get(code);
		if (customer != WAITING) {
			String message = customer == null ? "This coupon code is not valid." : "This coupon code already has a customer.";
			return new JSONObject().put("success", false).put("message", message).toString();
		}
		customer = new Customer(param(p, "customername", ""), param(p, "email", ""));
		customer.hiraname = param(p, "hiraname", "");
		customer.mobile = param(p, "mobile", "");
		customer.address = param(p, "address", "");
		customer.birthday = param(p, "birthday", "");
		coupons.put(code, customer);
		account(customer.token).customer = customer;
		return ok(customer.toJson());
	}

	/** Records an unpaid (pending, status 1) request for a coupon of the given duration. */
	private JSONObject createCouponRequest(Account a, String duration) throws JSONException {
		if (duration == null || !prices.has(duration)) {
			throw new Refused("Unknown duration: " + duration);
		}
		Calendar now = Calendar.getInstance();
		Calendar expire = (Calendar) now.clone();
		if (duration.equals("DURATION_ONE_DAY")) {
			expire.add(Calendar.DATE, 1);
		} else if (duration.equals("DURATION_ONE_WEEK")) {
			expire.add(Calendar.DATE, 7);
		} else {
			expire.add(Calendar.MONTH, 1);
		}
		JSONObject request = new JSONObject().put("id", newId("coupon")).put("createddate", format(now)).put("duration", duration)
				.put("price", prices.get(duration)).put("status", 1).put("expire_date", format(expire));
		a.couponRequests.add(0, request);
		return request;
	}

	/** Adds the files file_id[0], file_id[1], … to a user course, as type USER, after its last one. */
	private JSONObject addFiles(Account a, Map<String, String> p) throws JSONException {
		String id = p.get("course_id");
		JSONObject course = course(changeable(categoryOfCourse(a, id)), id);
		JSONArray songs = course.getJSONArray("ongenfiles");
		for (int i = 0; p.containsKey("file_id[" + i + "]"); i++) {
			String fileId = p.get("file_id[" + i + "]");
			JSONObject file = find(files, "id", fileId);
			if (file == null) {
				throw new Refused("Unknown file: " + fileId);
			}
			if (indexOf(songs, "id", fileId) < 0) {
				int order = 0;
				for (int j = 0; j < songs.length(); j++) {
					order = Math.max(order, songs.getJSONObject(j).getInt("order_number") + 1);
				}
				songs.put(copy(file).put("type", "USER").put("order_number", order));
			}
		}
		return course;
	}

	/** Records that a patient was played a course, with the course and category names. */
	private JSONObject addHistory(Account a, Map<String, String> p) throws JSONException {
		JSONObject patient = patient(a, p.get("patient_id"));
		JSONObject category = category(a, p.get("category_id"));
		JSONObject course = course(category, p.get("course_id"));
		JSONObject record = new JSONObject().put("patient_id", patient.getString("patient_id"))
				.put("course", new JSONObject(course, new String[] {"id", "coursename"}))
				.put("category", new JSONObject(category, new String[] {"id", "categoryname"}))
				.put("createddate", format(Calendar.getInstance()));
		a.history.add(0, record);
		return record;
	}

	/** The global categories, then the account's own. */
	private List<JSONObject> categories(Account a) {
		List<JSONObject> all = new ArrayList<JSONObject>(globalCategories);
		all.addAll(a.categories);
		return all;
	}

	private JSONObject category(Account a, String id) {
		JSONObject category = find(categories(a), "id", id);
		if (category == null) {
			throw new Refused("Unknown category: " + id);
		}
		return category;
	}

	private JSONObject categoryOfCourse(Account a, String courseId) throws JSONException {
		for (JSONObject category : categories(a)) {
			if (indexOf(category.getJSONArray("courses"), "id", courseId) >= 0) {
				return category;
			}
		}
		throw new Refused("Unknown course: " + courseId);
	}

	private static JSONObject course(JSONObject category, String courseId) throws JSONException {
		JSONArray courses = category.getJSONArray("courses");
		int i = indexOf(courses, "id", courseId);
		if (i < 0) {
			throw new Refused("Unknown course: " + courseId);
		}
		return courses.getJSONObject(i);
	}

	/** Global categories and their courses belong to everyone and can't be changed. */
	private static JSONObject changeable(JSONObject category) throws JSONException {
		if (category.getString("type").equals("global")) {
			throw new Refused("A global category or course can't be changed.");
		}
		return category;
	}

	private static int fileIndex(JSONArray songs, String fileId, String courseId) {
		int i = indexOf(songs, "id", fileId);
		if (i < 0) {
			throw new Refused("File " + fileId + " is not in course " + courseId);
		}
		return i;
	}

	private JSONObject patient(Account a, String id) {
		JSONObject patient = find(a.patients, "patient_id", id);
		if (patient == null) {
			throw new Refused("Unknown patient: " + id);
		}
		return patient;
	}

	/** One page of the list: "paging" items a page (default all), page "page" from 1. */
	private static JSONArray page(List<JSONObject> list, Map<String, String> p) {
		int size = number("paging", p.get("paging"), list.size());
		int page = number("page", p.get("page"), 1);
		int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
		return new JSONArray(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static int number(String name, String value, int otherwise) {
		if (value == null) {
			return otherwise;
		}
		int number;
		try {
			number = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			number = -1;
		}
		if (number < 0) {
			throw new Refused(name + " is not a count: " + value);
		}
		return number;
	}

	private static String required(Map<String, String> p, String name) {
		String value = p.get(name);
		if (value == null || value.trim().equals("")) {
			throw new Refused(name + " is empty");
		}
		return value;
	}

	private static String param(Map<String, String> p, String name, String otherwise) {
		return p.containsKey(name) ? p.get(name) : otherwise;
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject item : list) {
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static int indexOf(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optString(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject copy(JSONObject object) throws JSONException {
		return new JSONObject(object.toString());
	}

	private String newId(String prefix) {
		return prefix + "-" + (++lastId);
	}

	private static String format(Calendar time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(time.getTime());
	}

	private static JSONObject records(JSONArray records) throws JSONException {
		return new JSONObject().put("records", records);
	}

	private static JSONObject envelope(Object data) throws JSONException {
		return new JSONObject().put("success", true).put("message", "").put("data", data);
	}

	private static String ok(Object data) throws JSONException {
		return envelope(data).toString();
	}
}
