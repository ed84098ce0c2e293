// Part of the car-platform stand-in: one simulated car device, standing in for the real ones.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One simulated car device of the platform stand-in: its trips (from the data file's routes, placed on days counted
 * from today), its position at any time, its status bits s1..s32 and the state that control commands change.
 */
class Device {

	static final long MINUTE = 60000L;
	static final long DAY = 24 * 60 * MINUTE;

	final JsonObject data;
	final String terminal;
	/** s1..s32 as stored; s6 (engine) and s9 (lights) follow the timers below */
	final int[] bits = new int[33];
	long engineUntil;
	long lightsUntil;
	private final JsonObject routes;

	Device(JsonObject data, JsonObject routes) {
		this.data = data;
		this.routes = routes;
		terminal = data.get("terminal").getAsString();
		String status = data.get("status").getAsString();
		for (int i = 1; i <= 32; i++) {
			bits[i] = status.charAt(i - 1) - '0';
		}
	}

	String get(String key) {
		return data.has(key) ? data.get(key).getAsString() : "";
	}

	int bit(int i, long now) {
		if (i == 6) {
			return engineUntil > now ? 1 : 0;
		}
		if (i == 9) {
			return lightsUntil > now ? 1 : 0;
		}
		return bits[i];
	}

	/** One position report. status: 5 driving, 4 parked (the app's car status codes). */
	static class Fix {
		double lat, lng, speed, mileage;
		float direction;
		String address;
		long time;
		int status;
	}

	/** One trip on one day along a route. */
	static class Trip {
		long start, end;
		final List<double[]> pts = new ArrayList<double[]>();
		final List<String> names = new ArrayList<String>();
		final List<Double> cum = new ArrayList<Double>();

		double km() {
			return cum.get(cum.size() - 1);
		}

		int minutes() {
			return (int) ((end - start) / MINUTE);
		}

		double avgSpeed() {
			return km() / ((end - start) / 3600000.0);
		}

		/** where the car is at t (start &lt;= t &lt;= end); odometer = mileage before this trip */
		Fix at(long t, double odometer) {
			double target = km() * (t - start) / (end - start);
			int i = 1;
			while (i < pts.size() - 1 && cum.get(i) < target) {
				i++;
			}
			double seg = cum.get(i) - cum.get(i - 1);
			double f = seg == 0 ? 1 : Math.min(1, (target - cum.get(i - 1)) / seg);
			double[] a = pts.get(i - 1);
			double[] b = pts.get(i);
			Fix fix = new Fix();
			fix.lat = a[0] + (b[0] - a[0]) * f;
			fix.lng = a[1] + (b[1] - a[1]) * f;
			fix.direction = bearing(a, b);
			fix.address = names.get(f < 0.5 ? i - 1 : i);
			fix.time = t;
			fix.mileage = odometer + target;
			fix.speed = t < end ? avgSpeed() : 0;
			fix.status = t < end ? 5 : 4;
			return fix;
		}
	}

	/** every trip of the data placed on its days, oldest first (future ones included) */
	List<Trip> trips() {
		List<Trip> list = new ArrayList<Trip>();
		for (JsonElement e : data.getAsJsonArray("trips")) {
			JsonObject t = e.getAsJsonObject();
			JsonArray route = routes.getAsJsonArray(t.get("route").getAsString());
			boolean reverse = t.has("reverse") && t.get("reverse").getAsBoolean();
			for (JsonElement day : t.getAsJsonArray("days")) {
				Trip trip = new Trip();
				trip.start = when("D" + day.getAsInt() + " " + t.get("start").getAsString());
				trip.end = when("D" + day.getAsInt() + " " + t.get("end").getAsString());
				for (int i = 0; i < route.size(); i++) {
					JsonArray p = route.get(reverse ? route.size() - 1 - i : i).getAsJsonArray();
					double[] pt = {p.get(0).getAsDouble(), p.get(1).getAsDouble()};
					trip.cum.add(trip.pts.isEmpty() ? 0 : trip.km() + km(trip.pts.get(trip.pts.size() - 1), pt));
					trip.pts.add(pt);
					trip.names.add(p.get(2).getAsString());
				}
				list.add(trip);
			}
		}
		Collections.sort(list, new Comparator<Trip>() {
			public int compare(Trip a, Trip b) {
				return Long.compare(a.start, b.start);
			}
		});
		return list;
	}

	/** the position at time t: on a trip, or parked where the last trip ended (or at home before any) */
	Fix fixAt(long t) {
		double odometer = Double.parseDouble(get("odometer"));
		Trip last = null;
		for (Trip trip : trips()) {
			if (trip.start > t) {
				break;
			}
			if (trip.end > t) {
				return trip.at(t, odometer);
			}
			odometer += trip.km();
			last = trip;
		}
		Fix fix;
		if (last != null) {
			fix = last.at(last.end, odometer - last.km());
		} else {
			JsonArray home = data.getAsJsonArray("home");
			fix = new Fix();
			fix.lat = home.get(0).getAsDouble();
			fix.lng = home.get(1).getAsDouble();
			fix.address = home.get(2).getAsString();
			fix.mileage = odometer;
			fix.status = 4;
		}
		fix.time = t;
		return fix;
	}

	/** positions reported between from and to (not after now): each minute while driving, and where each trip ended */
	List<Fix> track(long from, long to, long now) {
		to = Math.min(to, now);
		List<Fix> list = new ArrayList<Fix>();
		double odometer = Double.parseDouble(get("odometer"));
		for (Trip trip : trips()) {
			if (trip.start > to) {
				break;
			}
			if (trip.end >= from) {
				for (long t = Math.max(trip.start, from); t < Math.min(trip.end, to); t += MINUTE) {
					list.add(trip.at(t, odometer));
				}
				if (trip.end <= to) {
					list.add(trip.at(trip.end, odometer));
				}
			}
			odometer += trip.km();
		}
		return list;
	}

	/** trips that started between from and to and have ended by now */
	List<Trip> tripsBetween(long from, long to, long now) {
		List<Trip> list = new ArrayList<Trip>();
		for (Trip trip : trips()) {
			if (trip.start >= from && trip.start <= to && trip.end <= now) {
				list.add(trip);
			}
		}
		return list;
	}

	/** msgtype 7 data: state1..state4 as the app reads them after reversing each string */
	JsonObject states(long now) {
		String[] read = {
				"" + bit(8, now) + bit(7, now) + bit(6, now) + bit(5, now) + bit(4, now) + bit(3, now) + bit(2, now) + bit(1, now),
				"" + bit(15, now) + bit(14, now) + "0" + bit(13, now) + bit(12, now) + bit(11, now) + bit(10, now) + bit(9, now),
				"" + bit(16, now) + bit(17, now) + bit(18, now) + bit(19, now) + bit(20, now) + bit(21, now) + bit(22, now) + bit(23, now),
				"" + bit(24, now) + bit(25, now) + bit(26, now) + bit(27, now) + bit(28, now) + bit(29, now) + bit(30, now) + bit(32, now)};
		JsonObject o = new JsonObject();
		for (int i = 0; i < 4; i++) {
			o.addProperty("state" + (i + 1), new StringBuilder(read[i]).reverse().toString());
		}
		return o;
	}

	static double km(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
				* Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	static float bearing(double[] a, double[] b) {
		double y = Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0]));
		double x = Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0]))
				- Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.cos(Math.toRadians(b[1] - a[1]));
		return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
	}

	/** "yyyy-MM-dd HH:mm:ss", or "D&lt;days from today&gt; HH:mm:ss" */
	static long when(String s) {
		try {
			if (s.startsWith("D")) {
				int space = s.indexOf(' ');
				Calendar c = Calendar.getInstance();
				c.setTime(new SimpleDateFormat("HH:mm:ss").parse(s.substring(space + 1)));
				long clock = ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000L;
				c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(1, space)));
				return c.getTimeInMillis() + clock;
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time: " + s, e);
		}
	}

	static String format(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
	}
}
