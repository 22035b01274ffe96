package gameserver;

import com.google.gson.Gson;
import gameserver.League.*;
import standin.LocalBilling;
import java.lang.reflect.Method;
import java.util.*;
import java.util.stream.Collectors;

/**
 * Stand-in game server (not the real one): the 50 endpoints of the app's api/ApiService. Each public
 * method named like an endpoint answers it from the League's state and the request; the app's
 * parameters all arrive as strings. 2xx answers carry a JSON object ({} for the writes, 201); errors
 * carry {} with the status code the screens handle.
 */
public class Api {
	static class Answer {
		final int code;
		final Object body;
		Answer(int code, Object body) { this.code = code; this.body = body; }
	}

	/** One request: its parameters, the team its authToken belongs to, the time it came. */
	public static class Req {
		final Map<String, String> p;
		final long now = System.currentTimeMillis();
		Team team;
		Req(Map<String, String> p) { this.p = p; }
		String str(String k) { return p.getOrDefault(k, ""); }
		boolean has(String k) { return !str(k).isEmpty(); }
		int num(String k) {
			try {
				return (int) Double.parseDouble(str(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		int[] setup() {
			return new int[]{num("setupWing"), num("setupSuspensions"), num("setupGear"), num("setupTyres"), num("setupStyle"), num("setupPitstops")};
		}
	}

	static final Set<String> NO_TOKEN = Set.of("loginUser", "signupUser", "forgotPassword", "resetPassword");
	static final String[] ROLES = {"", "Driver", "General director", "Technical director", "Chassis engineer", "Electronics engineer",
			"Track engineer", "Tyre engineer", "Engine engineer", "Marketing manager", "Psychologist"};
	static final String[][] CONTRACTS = {{"tv", "TV_RED", "TV_BLUE", "TV_GREEN"}, {"sponsor", "SPONSOR_OIL", "SPONSOR_TYRE", "SPONSOR_DRINK"}};
	static final int[][] INVESTMENTS = {{1, 5, 250}, {2, 10, 550}, {3, 25, 1500}, {4, 50, 3200}}; // id, tickets, amount
	static final int INVITE_PRIZE = 1;

	final League lg;
	final String baseUrl;
	final Map<String, Method> routes = new HashMap<>();

	Api(League lg, String baseUrl) {
		this.lg = lg;
		this.baseUrl = baseUrl;
		for (Method m : Api.class.getDeclaredMethods())
			if (m.getReturnType() == Answer.class && Arrays.equals(m.getParameterTypes(), new Class<?>[]{Req.class})) routes.put(m.getName(), m);
	}

	/** Answers one call: 404 for an unknown endpoint, 401 for a missing or unknown token. */
	Answer call(String name, Map<String, String> params) {
		Method m = routes.get(name);
		if (m == null) return code(404);
		Req r = new Req(params);
		r.team = lg.tokens.get(r.str("authToken"));
		if (r.team == null && !NO_TOKEN.contains(name)) return code(401);
		for (Race race : lg.races.values()) lg.qualifyAi(race, r.now); // the races whose qualifying has opened since
		try {
			return (Answer) m.invoke(this, r);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	// --- account ---

	Answer loginUser(Req r) {
		Optional<Team> t = lg.teams.values().stream().filter(x -> r.has("gpUserId")
				? x.gpUserId.equals(r.str("gpUserId")) && lg.gpSignatureOk(r.str("gpUserId"), r.str("gpSignature"))
				: r.has("fbAccessToken") ? x.fbToken.equals(r.str("fbAccessToken"))
				: x.email.equalsIgnoreCase(r.str("email")) && x.password.equals(r.str("password"))).findFirst();
		return t.isPresent() ? ok(m("authToken", lg.login(t.get()))) : code(401);
	}

	Answer signupUser(Req r) {
		String email = r.str("email").trim(), cc = r.str("countryCode").toLowerCase(Locale.ROOT);
		if (!r.has("firstname") || !r.has("lastname") || !League.COUNTRIES.contains(cc)) return code(403);
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || lg.teams.values().stream().anyMatch(t -> t.email.equalsIgnoreCase(email))) return code(460);
		if (r.str("password").length() < 6) return code(461);
		if (r.str("teamName").isBlank() || lg.byName(r.str("teamName")) != null) return code(409);
		Team t = lg.newTeam(r.str("teamName").trim(), cc, email, r.str("password"), r.str("firstname"), r.str("lastname"));
		t.gpUserId = r.str("gpUserId");
		t.fbToken = r.str("fbAccessToken");
		t.activity.put("timezoneId", r.str("timezoneId"));
		t.activity.put("language", r.str("language"));
		lg.addNews(t, "WELCOME", "Welcome to the league, " + t.name + "!", "", "", r.now);
		return answer(201, m("authToken", lg.login(t)));
	}

	Answer forgotPassword(Req r) {
		Team t = lg.teams.values().stream().filter(x -> x.email.equalsIgnoreCase(r.str("email"))).findFirst().orElse(null);
		if (t == null) return code(404);
		t.resetToken = String.valueOf(100000 + new Random().nextInt(900000));
		System.out.println("game server: password reset code for " + t.email + ": " + t.resetToken); // the stand-in's "mail"
		return ok(m());
	}

	Answer resetPassword(Req r) {
		Team t = lg.teams.values().stream().filter(x -> x.email.equalsIgnoreCase(r.str("email"))).findFirst().orElse(null);
		if (t == null || t.resetToken == null || !t.resetToken.equals(r.str("token"))) return code(404);
		if (r.str("password").length() < 6) return code(402);
		t.password = r.str("password");
		t.resetToken = null;
		return ok(m());
	}

	/** Stores what the app reports; renaming the team or the driver is for Pro teams (403), a taken team name is 409. */
	Answer updateLastActivity(Req r) {
		Team t = r.team;
		boolean rename = r.has("teamName") || r.has("driverNameFirst") || r.has("driverNameLast") || r.has("driverNameMiddle");
		if (rename && !t.pro) return code(403);
		Team other = r.has("teamName") ? lg.byName(r.str("teamName")) : null;
		if (other != null && other != t) return code(409);
		if (r.has("teamName")) t.name = r.str("teamName").trim();
		if (r.has("driverNameFirst")) t.driver.first = r.str("driverNameFirst");
		if (r.has("driverNameMiddle")) t.driver.middle = r.str("driverNameMiddle").substring(0, 1);
		if (r.has("driverNameLast")) t.driver.last = r.str("driverNameLast");
		if (r.str("gpUserId").equals("DELETE")) t.gpUserId = "";
		else if (r.has("gpUserId") && lg.gpSignatureOk(r.str("gpUserId"), r.str("gpSignature"))) t.gpUserId = r.str("gpUserId");
		if (r.str("fbAccessToken").equals("DELETE")) t.fbToken = "";
		else if (r.has("fbAccessToken")) t.fbToken = r.str("fbAccessToken");
		for (String k : List.of("appSystem", "appVersion", "language", "pushSystem", "pushToken", "pushReceiveRaces", "pushReceiveNews",
				"pushReceiveAffiliation", "pushReceiveOffers", "timezoneCode", "currentTime"))
			if (r.p.containsKey(k)) t.activity.put(k, r.str(k));
		t.activity.put("lastActivity", League.date(r.now, "yyyy-MM-dd HH:mm:ss"));
		return code(201);
	}

	// --- home, calendar, race weekend ---

	Answer getBasicData(Req r) {
		Team t = r.team;
		Race race = lg.currentRace(r.now);
		News n = t.news.get(0);
		String status = race.status(r.now);
		return ok(m("teamId", t.id, "teamName", t.name, "seasonCode", "2-1",
				"seasonDay", String.valueOf(1 + (r.now - lg.races.get(1).qStart) / League.DAY),
				"financeAmount", t.money, "financeTickets", t.tickets, "tournamentCode", tournament(t),
				"tournamentPositionDriver", lg.ranking(r.now).indexOf(t) + 1, "tournamentPositionTeam", teamPosition(t, r.now),
				"raceStatus", status, "raceLapsCompleted", status.equals("RACE") && lg.lapsDone(race, r.now) == race.laps ? 1 : 0,
				"dailycreditEnabled", t.dailyTicketDay.equals(today(r)) ? 0 : 1,
				"raceName", race.track.name, "raceId", race.id, "raceCountry", race.track.cc,
				"latestNews", m("newsDate", League.date(n.time, "yyyy-MM-dd HH:mm:ss"), "newsType", n.type, "content", n.content,
						"isImportant", n.important, "newsId", n.id),
				"proEnabled", t.pro ? 1 : 0));
	}

	Answer getDailyTicket(Req r) {
		if (r.team.dailyTicketDay.equals(today(r))) return code(403);
		r.team.dailyTicketDay = today(r);
		r.team.tickets++;
		return ok(m());
	}

	Answer getCalendar(Req r) {
		List<Object> events = new ArrayList<>();
		for (Race race : lg.races.values()) {
			String status = race.status(r.now);
			int position = 0;
			if (status.equals("ENDED")) {
				List<League.Sim.Row> rows = lg.simulate(race, race.laps).rows;
				for (int i = 0; i < rows.size(); i++) if (rows.get(i).team == r.team) position = i + 1;
			}
			events.add(m("raceId", race.id, "raceName", race.track.name, "raceDate", dateTime(race.start), "raceStatus", status,
					"raceDetails", race.laps + " laps, " + race.track.length + " m", "racePosition", position, "raceCountryCode", race.track.cc,
					"qualifyStart", dateTime(race.qStart), "qualifyEnd", dateTime(race.qEnd), "raceStart", dateTime(race.start), "raceEnd", dateTime(race.end)));
		}
		return ok(m("level", r.team.level, "tournamentCode", tournament(r.team), "events", events));
	}

	Answer getRaceInfo(Req r) {
		Race race = lg.races.get(r.num("raceId"));
		if (race == null) return code(404);
		Track tr = race.track;
		return ok(m("raceName", tr.name, "raceDate", League.date(race.start, "yyyy-MM-dd"), "raceTime", League.date(race.start, "HH:mm"),
				"raceLaps", race.laps, "qualifyDate", League.date(race.qStart, "yyyy-MM-dd"), "qualifyTime", League.date(race.qStart, "HH:mm"),
				"trackName", tr.name, "trackDescription", tr.description, "trackLength", tr.length, "trackThumb", thumb(tr),
				"trackRecordDate", League.date(tr.recordDay, "yyyy-MM-dd"), "trackRecordDriverName", tr.recordDriver.longName(),
				"trackRecordDriverId", tr.recordDriver.id, "trackRecordTeamName", tr.recordTeam.name, "trackRecordTeamId", tr.recordTeam.id,
				"trackRecordTime", time(tr.recordMs)));
	}

	Answer getRaceQualify(Req r) {
		Race race = lg.races.get(r.num("raceId"));
		if (race == null || race.status(r.now).equals("FUTURE")) return code(404);
		boolean open = race.status(r.now).equals("QUALIFY");
		Quali mine = open ? race.quali.computeIfAbsent(r.team.id, k -> new Quali()) : race.quali.getOrDefault(r.team.id, new Quali());
		List<Map.Entry<Integer, Quali>> order = lg.qualifyOrder(race);
		long pole = order.isEmpty() ? 0 : order.get(0).getValue().best;
		int position = positionOf(order, r.team);
		List<Object> standings = new ArrayList<>();
		for (int i = 0; i < order.size(); i++) {
			Team t = lg.teams.get(order.get(i).getKey());
			Quali q = order.get(i).getValue();
			standings.add(m("position", i + 1, "driverName", t.driver.last, "teamName", t.name, "teamId", t.id, "qualifyTime", time(q.best),
					"qualifyDelay", time(q.best - pole), "qualifyEnded", q.lapsLeft == 0 || !open ? 1 : 0));
		}
		return ok(m("raceName", race.track.name, "userPosition", position, "userQualifyTime", mine.best > 0 ? time(mine.best) : "",
				"userQualifyDelay", mine.best == 0 ? "" : position == 1 ? "0" : time(mine.best - pole),
				"remainingLaps", open ? mine.lapsLeft : 0, "qualifyCloseTime", dateTime(race.qEnd), "qualifyWeather", race.weather,
				"setupWing", mine.setup[League.WING], "setupSuspensions", mine.setup[League.SUSP], "setupGear", mine.setup[League.GEAR],
				"setupTyres", mine.setup[League.TYRES], "standings", standings));
	}

	/** A qualifying lap from the setup sent: sector and lap times, their gaps to the pole lap before it, the new position. */
	Answer launchQualifyLap(Req r) {
		Race race = lg.races.get(r.num("raceId"));
		if (race == null) return code(404);
		Quali q = race.quali.get(r.team.id);
		if (!race.status(r.now).equals("QUALIFY") || q == null || q.lapsLeft <= 0) return code(403);
		List<Map.Entry<Integer, Quali>> before = lg.qualifyOrder(race);
		long previousBest = q.best;
		long[] lap = lg.qualifyLap(race, r.team, q, r.setup());
		long[] pole = before.isEmpty() ? lap : new long[]{before.get(0).getValue().best, before.get(0).getValue().sectors[0],
				before.get(0).getValue().sectors[1], before.get(0).getValue().sectors[2]};
		List<Map.Entry<Integer, Quali>> after = lg.qualifyOrder(race);
		Quali first = after.get(0).getValue();
		return ok(m("t1Time", time(lap[1]), "t1Delay", delay(lap[1] - pole[1]), "t2Time", time(lap[2]), "t2Delay", delay(lap[2] - pole[2]),
				"t3Time", time(lap[3]), "t3Delay", delay(lap[3] - pole[3]), "lapTime", time(lap[0]), "lapDelay", delay(lap[0] - pole[0]),
				"positionNew", positionOf(after, r.team), "lapsRemaining", q.lapsLeft, "isBestLap", previousBest == 0 || lap[0] < previousBest ? 1 : 0,
				"poleDelay", first == q ? "0" : time(q.best - first.best)));
	}

	Answer getRaceGrid(Req r) {
		Race race = lg.races.get(r.num("raceId"));
		if (race == null || race.status(r.now).equals("FUTURE") || race.status(r.now).equals("QUALIFY")) return code(404);
		List<Map.Entry<Integer, Quali>> order = lg.qualifyOrder(race);
		int[] s = race.quali.getOrDefault(r.team.id, new Quali()).setup;
		List<Object> grid = new ArrayList<>();
		for (int i = 0; i < order.size(); i++) {
			Team t = lg.teams.get(order.get(i).getKey());
			grid.add(m("position", i + 1, "driverName", t.driver.shortName(), "driverId", t.driver.id, "teamName", t.name, "teamId", t.id,
					"qualifyTime", time(order.get(i).getValue().best), "carThumb", "car_" + t.color1 + "_" + t.color2,
					"colorPrimary", t.color1, "colorSecondary", t.color2));
		}
		return ok(m("raceName", race.track.name, "raceDate", League.date(race.start, "yyyy-MM-dd"), "raceTime", League.date(race.start, "HH:mm"),
				"raceLaps", race.laps, "weatherType", race.weather, "weatherAccuracy", race.weatherAccuracy, "setupStyle", s[League.STYLE],
				"setupWing", s[League.WING], "setupSuspensions", s[League.SUSP], "setupTyres", s[League.TYRES], "setupGear", s[League.GEAR],
				"setupPitstops", s[League.PITS], "userPosition", positionOf(order, r.team), "grid", grid));
	}

	/** The race setup is taken until the start (403 after it) from the teams that qualified. */
	Answer setRaceSetup(Req r) {
		Race race = lg.races.get(r.num("raceId"));
		if (race == null || race.quali.get(r.team.id) == null) return code(404);
		if (r.now >= race.start) return code(403);
		race.quali.get(r.team.id).setup = r.setup();
		return code(201);
	}

	Answer getRaceLive(Req r) {
		Race race = lg.races.get(r.num("raceId"));
		String status = race == null ? "" : race.status(r.now);
		if (!status.equals("RACE") && !status.equals("ENDED")) return code(404);
		League.Sim sim = lg.simulate(race, status.equals("ENDED") ? race.laps : lg.lapsDone(race, r.now));
		List<Object> standings = new ArrayList<>(), commentary = new ArrayList<>();
		for (int i = 0; i < sim.rows.size(); i++) {
			League.Sim.Row row = sim.rows.get(i);
			standings.add(m("position", i + 1, "driverName", row.team.driver.shortName(), "driverId", row.team.driver.id, "teamName", row.team.name,
					"teamId", row.team.id, "raceTime", time(row.total), "raceDelay", i == 0 ? "" : time(row.total - sim.rows.get(0).total),
					"tyres", String.valueOf(race.quali.get(row.team.id).setup[League.TYRES]),
					"raceStatus", sim.laps == race.laps ? "finished" : row.inPit ? "pit" : "running"));
		}
		for (int i = sim.comments.size() - 1; i >= 0; i--) { // newest first; overtakes only of the asking team's driver
			Object[] c = sim.comments.get(i);
			if (c[3] == null || c[3] == r.team || !((String) c[1]).contains("OVERTAKE"))
				commentary.add(m("lap", c[0], "comment", c[1], "commentStr", c[2]));
		}
		return ok(m("raceName", race.track.name, "fastestlapTime", sim.fastest == null ? "" : time(sim.fastest.best),
				"fastestlapDriverName", sim.fastest == null ? "" : sim.fastest.team.driver.shortName(),
				"fastestlapTeamName", sim.fastest == null ? "" : sim.fastest.team.name, "lapsCompleted", sim.laps, "lapsTotal", race.laps,
				"weatherType", race.weather, "standings", standings, "commentary", commentary));
	}

	// --- practice ---

	Answer getPractiseTracks(Req r) {
		List<Object> tracks = new ArrayList<>();
		List<Track> open = new ArrayList<>(lg.tracks);
		if (r.team.buildings.get("private") > 0) open.add(0, lg.privateTrack); // trackId 0, the team's own track
		for (Track tr : open) {
			long[] rec = r.team.practiceRecord.get(tr.id);
			tracks.add(m("trackId", tr.id, "name", tr.name, "countryCode", tr.cc, "lasttestDate", rec == null ? "" : League.date(rec[2], "yyyy-MM-dd"),
					"bestlapDate", rec == null ? "" : League.date(rec[1], "yyyy-MM-dd"), "practiseLaps", r.team.practiceLaps.getOrDefault(tr.id, 0),
					"trackTeamRecordTime", rec == null ? "" : time(rec[0])));
		}
		return ok(m("teamName", r.team.name, "tracks", tracks));
	}

	Answer getPractiseSession(Req r) {
		Track tr = practiceTrack(r);
		if (tr == null) return code(404);
		long[] rec = r.team.practiceRecord.get(tr.id);
		return ok(m("trackId", tr.id, "trackName", tr.name, "trackDescription", tr.description, "trackThumb", thumb(tr),
				"trackTeamRecordDate", rec == null ? "0000-00-00" : League.date(rec[1], "yyyy-MM-dd"), "trackTeamRecordTime", rec == null ? "" : time(rec[0]),
				"trackPractiseAmount", lapsPrice(tr)[0], "trackPractiseTickets", lapsPrice(tr)[1], "practiseLaps", r.team.practiceLaps.getOrDefault(tr.id, 0),
				"financeAmount", r.team.money, "financeTickets", r.team.tickets));
	}

	Answer buyPractiseLaps(Req r) {
		Track tr = practiceTrack(r);
		if (tr == null) return code(404);
		if (!pay(r.team, lapsPrice(tr)[0], lapsPrice(tr)[1])) return code(403);
		r.team.practiceLaps.merge(tr.id, League.LAP_PACK, Integer::sum);
		return code(201);
	}

	Answer launchPractiseLap(Req r) {
		Track tr = practiceTrack(r);
		if (tr == null) return code(404);
		int laps = r.team.practiceLaps.getOrDefault(tr.id, 0);
		if (laps <= 0) return code(403);
		r.team.practiceLaps.put(tr.id, laps - 1);
		long[] lap = League.sectors(lg.lapTime(r.team, tr, false, r.setup(), 1000 + laps));
		long[] rec = r.team.practiceRecord.computeIfAbsent(tr.id, k -> new long[]{Long.MAX_VALUE, 0, 0});
		boolean best = lap[0] < rec[0];
		if (best) { rec[0] = lap[0]; rec[1] = r.now; }
		rec[2] = r.now;
		return ok(m("t1Time", time(lap[1]), "t2Time", time(lap[2]), "t3Time", time(lap[3]), "lapTime", time(lap[0]),
				"lapsRemaining", laps - 1, "isBestLap", best ? 1 : 0));
	}

	// --- team, staff, driver ---

	Answer getTeamInfo(Req r) {
		Team me = r.team, t = r.has("teamId") ? lg.teams.get(r.num("teamId")) : me;
		if (t == null) return code(404);
		int status = t == me ? (t.affiliateId != 0 ? 200 : !me.requestsTo.isEmpty() ? 100 : lg.teams.values().stream().anyMatch(x -> x.requestsTo.contains(me.id)) ? 150 : 0)
				: t.affiliateId != 0 ? 200 : me.requestsTo.contains(t.id) ? 100 : t.requestsTo.contains(me.id) ? 150 : 0;
		Team aff = lg.teams.get(t.affiliateId);
		int[] p = lg.points(r.now).get(t);
		Map<String, Object> info = m("teamName", t.name, "countryCode", t.cc, "driverId", t.driver.id, "driverName", t.driver.longName(),
				"driverAverage", t.driver.average(), "staffAverage", t.staffAverage(), "hqAverage", t.hqAverage(),
				"tournamentPositionDriver", lg.ranking(r.now).indexOf(t) + 1, "tournamentPositionTeam", teamPosition(t, r.now),
				"affiliateStatus", status, "affiliateRequestExpiration", League.date(r.now + 2 * League.DAY, "yyyy-MM-dd HH:mm:ss"),
				"affiliateTeamName", aff == null ? "" : aff.name, "affiliateTeamId", t.affiliateId,
				"resultsTournamentsDriver", t.id % 3, "resultsTournamentsTeam", t.id % 2, "resultsRacesWins", p[1], "resultsRacesSeconds", p[4],
				"resultsRacesThirds", p[5], "resultsRacesPoles", p[3], "sponsor", t.pro ? "p300" : "", "colorPrimary", t.color1, "colorSecondary", t.color2);
		for (String part : League.PARTS) {
			info.put(part + "Name", partName(part, t.parts.get(part)));
			info.put(part + "Level", t.parts.get(part));
		}
		return ok(info);
	}

	Answer postAffiliateRequest(Req r) {
		Team me = r.team, t = lg.teams.get(r.num("teamId"));
		if (t == null) return code(404);
		if (t == me || me.affiliateId != 0 || t.affiliateId != 0 || me.requestsTo.contains(t.id)) return code(403);
		me.requestsTo.add(t.id);
		lg.addNews(t, "AFFILIATE", me.name + " asks to become your affiliate.", "AFFILIATE", String.valueOf(me.id), r.now).important = 1;
		return code(201);
	}

	/** answer 1 joins the two teams (each one's affiliate is the other), 0 turns the request down. */
	Answer postAffiliateAnswer(Req r) {
		Team me = r.team, t = lg.teams.get(r.num("teamId"));
		if (t == null) return code(404);
		boolean yes = r.num("answer") == 1;
		if (!t.requestsTo.remove(me.id)) return code(403);
		if (yes && (me.affiliateId != 0 || t.affiliateId != 0)) return code(403);
		if (yes) { me.affiliateId = t.id; t.affiliateId = me.id; me.requestsTo.clear(); t.requestsTo.clear(); }
		lg.addNews(t, "AFFILIATE", me.name + (yes ? " accepted" : " declined") + " your affiliation request.", "teamInfo", String.valueOf(me.id), r.now);
		return code(201);
	}

	Answer getStaff(Req r) {
		Team t = r.has("teamId") ? lg.teams.get(r.num("teamId")) : r.team;
		if (t == null) return code(404);
		return ok(m("teamName", t.name, "staff", t.staff.stream().map(p -> m("staffId", p.id, "roleId", p.roleId, "role", ROLES[p.roleId],
				"subroleId", p.subroleId, "name", p.shortName(), "statsAverage", p.average(), "countryCode", p.cc)).collect(Collectors.toList())));
	}

	Answer getStaffInfo(Req r) {
		Person p = lg.people.get(r.num("staffId"));
		if (p == null) return code(404);
		Team t = lg.teams.get(p.teamId);
		Map<String, Object> info = m("staffId", p.id, "roleId", p.roleId, "subroleId", p.subroleId, "staffNameShort", p.shortName(),
				"staffNameLong", p.longName(), "staffFirstname", p.first, "staffMiddlename", p.middle, "staffLastname", p.last,
				"countryCode", p.cc, "countryName", League.COUNTRY_NAMES.get(p.cc), "statsAverage", p.average(),
				"teamId", p.teamId, "teamName", t == null ? "" : t.name);
		for (int i = 0; i < 6; i++) info.put("stats" + (i + 1), p.stats[i]);
		return ok(info);
	}

	Answer getDriverInfo(Req r) {
		Person d = r.has("driverId") ? lg.people.get(r.num("driverId")) : r.team.driver;
		if (d == null || d.roleId != 1) return code(404);
		Team t = lg.teams.get(d.teamId);
		return ok(m("teamId", d.teamId, "teamName", t == null ? "" : t.name, "driverId", d.id, "driverNameShort", d.shortName(),
				"driverNameLong", d.longName(), "driverFirstname", d.first, "driverMiddlename", d.middle, "driverLastname", d.last,
				"helmetPNG", League.helmet(t == null ? r.team : t), "countryCode", d.cc, "countryName", League.COUNTRY_NAMES.get(d.cc),
				"statsAverage", d.average(), "statsConcentration", d.stats[0], "statsColdness", d.stats[1], "statsIntelligence", d.stats[2],
				"statsSetup", d.stats[3], "statsTalent", d.stats[4], "statsExperience", d.stats[5]));
	}

	// --- car and headquarters ---

	Answer getCarUpgrades(Req r) {
		String part = r.str("componentType");
		if (!League.PARTS.contains(part)) return code(404);
		int level = r.team.parts.get(part);
		List<Object> upgrades = new ArrayList<>();
		for (int l = level + 1; l <= League.MAX_LEVEL; l++)
			upgrades.add(m("level", l, "name", partName(part, l), "priceAmount", 400 * l, "priceTickets", l));
		return ok(m("componentName", partName(part, level), "componentLevel", level, "financeAmount", r.team.money,
				"financeTickets", r.team.tickets, "upgrades", upgrades));
	}

	/** Only the next level can be bought (403 otherwise, or without the money and tickets). */
	Answer buyCarUpgrade(Req r) {
		String part = r.str("componentType");
		if (!League.PARTS.contains(part)) return code(404);
		int level = r.num("level");
		if (level != r.team.parts.get(part) + 1 || level > League.MAX_LEVEL || !pay(r.team, 400 * level, level)) return code(403);
		r.team.parts.put(part, level);
		lg.addNews(r.team, "CAR_UPGRADE_" + part.toUpperCase(), "Your " + part + " is now " + partName(part, level) + ".", "carUpgrade", part, r.now);
		return code(201);
	}

	Answer postCarColors(Req r) {
		List<String> colors = Arrays.asList(League.COLORS);
		if (!colors.contains(r.str("color1")) || !colors.contains(r.str("color2"))) return code(406);
		r.team.color1 = r.str("color1");
		r.team.color2 = r.str("color2");
		return code(201);
	}

	Answer getHqInfo(Req r) {
		Map<String, Object> info = m("teamName", r.team.name);
		for (String b : League.BUILDINGS) info.put("track" + Character.toUpperCase(b.charAt(0)) + b.substring(1), r.team.buildings.get(b));
		return ok(info);
	}

	Answer getHqUpgrades(Req r) {
		String b = r.str("hqType");
		if (!League.BUILDINGS.contains(b)) return code(404);
		int level = r.team.buildings.get(b);
		if (level >= League.MAX_LEVEL) return code(403);
		return ok(m("financeAmount", r.team.money, "financeTickets", r.team.tickets, "hqLevel", level, "upgradeLevel", level + 1,
				"upgradeAmount", 500 * (level + 1), "upgradeTickets", level + 1));
	}

	Answer buyHqUpgrade(Req r) {
		String b = r.str("hqType");
		int level = r.num("level");
		if (!League.BUILDINGS.contains(b) || level != r.team.buildings.get(b) + 1 || level > League.MAX_LEVEL) return code(404);
		if (!pay(r.team, 500 * level, level)) return code(403);
		r.team.buildings.put(b, level);
		lg.addNews(r.team, "HQ_UPGRADE_" + b.toUpperCase(), "Your " + b + " building reached level " + level + ".", "hqUpgrade", b, r.now);
		return code(201);
	}

	// --- market ---

	Answer getAuctions(Req r) {
		Set<String> subroles = r.has("subroleIds") ? Set.of(r.str("subroleIds").split(",")) : null;
		List<Auction> list = new ArrayList<>();
		for (Auction a : lg.auctions.values()) {
			lg.settle(a, r.now);
			Person p = a.person;
			int amount = a.bids.isEmpty() ? a.startPrice : a.latest();
			if (a.status(r.now) == 200 || r.num("favoritedOnly") == 1 && !r.team.favorites.contains(p.id) || r.has("roleId") && p.roleId != r.num("roleId")
					|| r.has("amountMin") && amount < r.num("amountMin") || r.has("amountMax") && amount > r.num("amountMax")
					|| r.has("statsMin") && p.average() < r.num("statsMin") || r.has("statsMax") && p.average() > r.num("statsMax")
					|| subroles != null && !subroles.contains(String.valueOf(p.subroleId))) continue;
			list.add(a);
		}
		list.sort(Comparator.comparingDouble(a -> r.str("ordering").equals("price") ? a.minimum() : r.str("ordering").equals("stats") ? -a.person.average() : a.end));
		return ok(m("financeAmount", r.team.money, "financeTickets", r.team.tickets, "auctions", list.stream().map(a -> m("staffId", a.person.id,
				"name", a.person.shortName(), "countryCode", a.person.cc, "roleId", a.person.roleId, "subroleId", a.person.subroleId,
				"statsAverage", a.person.average(), "bidAmount", a.bids.isEmpty() ? a.startPrice : a.latest(), "buynowTickets", a.buynowTickets,
				"bidEnd", dateTime(a.end), "secondsToEnd", Math.max(0, (a.end - r.now) / 1000),
				"isFavorited", r.team.favorites.contains(a.person.id) ? 1 : 0)).collect(Collectors.toList())));
	}

	Answer getAuctionDetails(Req r) {
		Auction a = lg.auctions.get(r.num("staffId"));
		if (a == null) return code(404);
		lg.settle(a, r.now);
		Person p = a.person;
		Bid last = a.bids.isEmpty() ? null : a.bids.get(a.bids.size() - 1);
		Map<String, Object> d = m("staffId", p.id, "staffFirstName", p.first, "staffLastName", p.last, "countryCode", p.cc, "roleId", p.roleId,
				"subroleId", p.subroleId, "statsAverage", p.average(), "secondsToEnd", Math.max(0, (a.end - r.now) / 1000), "bidTurn", a.bids.size() + 1,
				"isFavorited", r.team.favorites.contains(p.id) ? 1 : 0, "bidEnd", dateTime(a.end), "bidStatus", a.status(r.now),
				"bidMinimum", a.minimum(), "bidLatestAmount", a.latest(), "bidLatestTeamName", last == null ? "" : last.team.name,
				"bidLatestTeamId", last == null ? 0 : last.team.id, "buynowTickets", a.buynowTickets, "buynowAmount", a.buynowAmount,
				"financeTickets", r.team.tickets, "financeAmount", r.team.money);
		String[] driverStats = {"Concentration", "Coldness", "Intelligence", "Setup", "Talent", "Experience"}; // as in getDriverInfo
		for (int i = 0; i < 6; i++) {
			d.put("statsDriver" + driverStats[i], p.stats[i]);
			d.put("statsStaff" + (i + 1), p.stats[i]);
		}
		List<Object> bids = new ArrayList<>();
		for (int i = a.bids.size() - 1; i >= 0; i--) {
			Bid b = a.bids.get(i);
			bids.add(m("bidDate", dateTime(b.time), "teamId", b.team.id, "teamName", b.team.name, "amount", b.amount, "teamLevel", b.team.level));
		}
		d.put("bids", bids);
		return ok(d);
	}

	/** A bid while the auction is open (in its last minutes only from teams that bid before): 405 over the team's money, 406 under the minimum. */
	Answer postAuctionBid(Req r) {
		Auction a = lg.auctions.get(r.num("staffId"));
		if (a == null) return code(404);
		lg.settle(a, r.now);
		int status = a.status(r.now), amount = r.num("amount");
		if (status != 100 && (status != 150 || a.bids.stream().noneMatch(b -> b.team == r.team))) return code(403);
		if (amount > r.team.money) return code(405);
		if (amount < a.minimum()) return code(406);
		lg.bid(a, r.team, amount, r.now);
		return code(201);
	}

	Answer postAuctionBuyNow(Req r) {
		Auction a = lg.auctions.get(r.num("staffId"));
		if (a == null) return code(404);
		lg.settle(a, r.now);
		if (a.status(r.now) != 100 && a.status(r.now) != 150) return code(403);
		if (!pay(r.team, a.buynowAmount, a.buynowTickets)) return code(405);
		a.settled = true;
		lg.hire(r.team, a.person);
		lg.addNews(r.team, "AUCTION_WON", a.person.longName() + " joins your team.", "team", "", r.now);
		return code(201);
	}

	Answer setAuctionFavorited(Req r) {
		if (!lg.auctions.containsKey(r.num("staffId"))) return code(404);
		if (r.num("favorited") == 1) r.team.favorites.add(r.num("staffId"));
		else r.team.favorites.remove(r.num("staffId"));
		return code(201);
	}

	// --- finances ---

	Answer getFinances(Req r) {
		Team t = r.team;
		int museum = t.buildings.get("museum");
		return ok(m("teamName", t.name, "financeAmount", t.money, "financeTickets", t.tickets, "museumBonus", museum * 2.5, "museumLevel", museum,
				"museumBonusDescription", "Museum level " + museum + ": +" + museum * 2.5 + "% on race prizes.",
				"tvId", t.tvId, "tvName", contractName(0, t.tvId), "tvDescription", contractDescription(0, t.tvId),
				"sponsorId", t.sponsorId, "sponsorName", contractName(1, t.sponsorId), "sponsorDescription", contractDescription(1, t.sponsorId),
				"tvCode", t.tvId == 0 ? "none" : CONTRACTS[0][t.tvId], "sponsorCode", t.sponsorId == 0 ? "none" : CONTRACTS[1][t.sponsorId]));
	}

	Answer getContractInfo(Req r) {
		int type = contractType(r);
		if (type < 0) return code(404);
		if ((type == 0 ? r.team.tvId : r.team.sponsorId) != 0) return code(403);
		List<Object> contracts = new ArrayList<>();
		for (int id = 1; id < CONTRACTS[type].length; id++)
			contracts.add(m("name", contractName(type, id), "description", contractDescription(type, id), "contractId", id, "contractCode", CONTRACTS[type][id]));
		return ok(m("teamName", r.team.name, "contractInfo", "Choose one " + CONTRACTS[type][0] + " contract for the season; it pays its bonus at signing.",
				"contracts", contracts));
	}

	Answer signContract(Req r) {
		int type = contractType(r), id = r.num("contractId");
		if (type < 0 || id < 1 || id >= CONTRACTS[type].length) return code(404);
		if ((type == 0 ? r.team.tvId : r.team.sponsorId) != 0) return code(403);
		if (type == 0) r.team.tvId = id;
		else r.team.sponsorId = id;
		r.team.money += bonus(type, id);
		lg.addNews(r.team, "CONTRACT", "You signed with " + contractName(type, id) + ".", "finances", "", r.now);
		return code(201);
	}

	Answer getInvestments(Req r) {
		return ok(m("teamName", r.team.name, "financeAmount", r.team.money, "financeTickets", r.team.tickets, "investments",
				Arrays.stream(INVESTMENTS).map(i -> m("investmentId", i[0], "tickets", i[1], "amount", i[2])).collect(Collectors.toList())));
	}

	/** Tickets turned into money. */
	Answer postInvestment(Req r) {
		int[] inv = Arrays.stream(INVESTMENTS).filter(i -> i[0] == r.num("investmentId")).findFirst().orElse(null);
		if (inv == null) return code(404);
		if (!pay(r.team, 0, inv[1])) return code(403);
		r.team.money += inv[2];
		lg.addNews(r.team, "INVESTMENT", "Your investment returned " + inv[2] + "k.", "finances", "", r.now);
		return code(201);
	}

	Answer getCreditModes(Req r) {
		String[][] modes = {{"1", "Invite your friends", "One ticket for every friend you invite.", "1"},
				{"2", "Visit our partner", "Open the partner's page and earn tickets.", "3"}, {"3", "Rate the game", "Tell us what you think.", "2"}};
		return ok(m("creditmodes", Arrays.stream(modes).map(c -> m("creditmodeId", Integer.parseInt(c[0]), "title", c[1], "description", c[2],
				"type", "URL", "target", baseUrl + "?offer=" + c[0], "tickets", c[3], "image", baseUrl + "?img=offer" + c[0])).collect(Collectors.toList())));
	}

	/** A purchase the app reports, with the store's signature of its data (404 otherwise): type pro makes the team Pro, tickets adds the number in the product id. Each purchase counts once (406). */
	Answer processIAP(Req r) {
		Map<?, ?> data;
		try {
			data = new Gson().fromJson(r.str("purchaseData"), Map.class);
		} catch (RuntimeException e) {
			data = null;
		}
		if (data == null || data.get("productId") == null || !LocalBilling.signature(r.str("purchaseData")).equals(r.str("dataSignature"))) return code(404);
		String id = String.valueOf(data.get("purchaseToken") != null ? data.get("purchaseToken") : data.get("orderId"));
		if (!r.team.purchases.add(id)) return code(406);
		if (r.str("type").equals("pro")) r.team.pro = true;
		else {
			String digits = String.valueOf(data.get("productId")).replaceAll("\\D", "");
			r.team.tickets += digits.isEmpty() ? 10 : Integer.parseInt(digits);
		}
		return code(201);
	}

	// --- standings, social, news ---

	Answer getStandings(Req r) {
		Map<Team, int[]> pts = lg.points(r.now);
		List<Team> ranking = lg.ranking(r.now);
		List<Object> drivers = new ArrayList<>(), teams = new ArrayList<>();
		for (int i = 0; i < ranking.size(); i++) {
			Team t = ranking.get(i);
			int[] p = pts.get(t);
			drivers.add(m("position", i + 1, "driverName", t.driver.last, "driverId", t.driver.id, "teamName", t.name, "teamId", t.id,
					"points", p[0], "wins", p[1], "podiums", p[2], "helmet", League.helmet(t)));
		}
		List<List<Team>> groups = groups(r.now);
		for (int i = 0; i < groups.size(); i++) {
			List<Team> g = groups.get(i);
			teams.add(m("position", i + 1, "teamName", g.stream().map(t -> t.name).collect(Collectors.joining(" / ")), "team1Id", g.get(0).id,
					"team2Id", g.size() > 1 ? g.get(1).id : 0, "points", g.stream().mapToInt(t -> pts.get(t)[0]).sum()));
		}
		return ok(m("tournamentCode", tournament(r.team), "drivers", drivers, "teams", teams));
	}

	/** Each driver's points after each ended race that his team took part in (none before its first race). */
	Answer getStandingsChart(Req r) {
		List<Race> ended = lg.races.values().stream().filter(x -> x.status(r.now).equals("ENDED")).collect(Collectors.toList());
		Map<Team, List<Integer>> points = new LinkedHashMap<>();
		for (Team t : lg.ranking(r.now)) points.put(t, new ArrayList<>());
		for (int k = 0; k < ended.size(); k++) {
			List<League.Sim.Row> rows = lg.simulate(ended.get(k), ended.get(k).laps).rows;
			for (League.Sim.Row row : rows) {
				List<Integer> l = points.get(row.team);
				l.add(l.isEmpty() ? 0 : l.get(l.size() - 1));
			}
			for (int i = 0; i < rows.size() && i < League.POINTS.length; i++) {
				List<Integer> l = points.get(rows.get(i).team);
				l.set(l.size() - 1, l.get(l.size() - 1) + League.POINTS[i]);
			}
		}
		List<Object> drivers = points.entrySet().stream().map(e -> m("driverId", e.getKey().driver.id, "driverName", e.getKey().driver.longName(),
				"teamName", e.getKey().name, "teamId", e.getKey().id, "points", e.getValue())).collect(Collectors.toList());
		List<String> races = ended.stream().map(x -> x.track.name).collect(Collectors.toList());
		return ok(m("driverId", r.team.driver.id, "tournamentCode", tournament(r.team), "driverName", r.team.driver.longName(),
				"drivers", drivers, "races", races.isEmpty() ? List.of("Season start") : races));
	}

	Answer getWorldStandings(Req r) {
		return ok(standingsArray(lg.ranking(r.now), r.now));
	}

	/** The asking team and the teams of its Facebook friends (here: every team signed in with Facebook). */
	Answer getFacebookStandings(Req r) {
		return ok(standingsArray(lg.ranking(r.now).stream().filter(t -> t == r.team || !r.team.fbToken.isEmpty() && !t.fbToken.isEmpty())
				.collect(Collectors.toList()), r.now));
	}

	Answer updateFacebookFriends(Req r) {
		return r.team.fbToken.isEmpty() ? code(500) : ok(m());
	}

	Answer inviteFriends(Req r) {
		int count = r.has("friends") ? r.str("friends").split(",").length : 0;
		r.team.invites += count;
		r.team.tickets += count * INVITE_PRIZE;
		return code(201);
	}

	Answer getPrizes(Req r) {
		int[] amounts = {1000, 800, 650, 500, 400, 320, 250, 200, 150, 100};
		List<Object> prizes = new ArrayList<>();
		for (int i = 0; i < amounts.length; i++) prizes.add(m("position", i + 1, "amount", amounts[i]));
		return ok(m("tournamentCode", tournament(r.team), "tournamentPrizeDrivers", 5000, "tournamentPrizeTeams", 8000,
				"facebookInvitePrize", INVITE_PRIZE, "racePrizes", prizes));
	}

	/** Newest first, in pages of 10 from offset. */
	Answer getNews(Req r) {
		List<News> all = r.team.news;
		int from = Math.min(all.size(), Math.max(0, r.num("offset")));
		return ok(m("news", all.subList(from, Math.min(all.size(), from + 10)).stream().map(n -> m("newsDate", League.date(n.time, "yyyy-MM-dd HH:mm:ss"),
				"newsType", n.type, "content", n.content, "targetType", n.targetType, "targetData", n.targetData, "newsId", n.id,
				"isImportant", n.important)).collect(Collectors.toList())));
	}

	// --- helpers ---

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static Answer answer(int code, Object body) { return new Answer(code, body); }
	static Answer ok(Object body) { return answer(200, body); }
	static Answer code(int code) { return answer(code, m()); }

	/** A time as the app reads it: H:MM:SS.fff with one hour digit. */
	static String time(long ms) {
		return String.format(Locale.US, "%d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
	}

	/** A gap: a time, with '-' when ahead. */
	static String delay(long ms) {
		return (ms < 0 ? "-" : "") + time(Math.abs(ms));
	}

	static String dateTime(long t) { return League.date(t, "yyyy-MM-dd HH:mm:ss"); }

	static String today(Req r) { return League.date(r.now, "yyyy-MM-dd"); }

	static String tournament(Team t) { return t.level + ".1"; }

	static int positionOf(List<Map.Entry<Integer, Quali>> order, Team t) {
		for (int i = 0; i < order.size(); i++) if (order.get(i).getKey() == t.id) return i + 1;
		return 0;
	}

	/** Teams in the teams' championship: each team with its affiliate, best points first. */
	List<List<Team>> groups(long now) {
		Map<Team, int[]> pts = lg.points(now);
		List<List<Team>> groups = new ArrayList<>();
		for (Team t : lg.ranking(now)) {
			Team aff = lg.teams.get(t.affiliateId);
			if (aff == null || groups.stream().noneMatch(g -> g.contains(aff))) groups.add(aff == null ? List.of(t) : List.of(t, aff));
		}
		groups.sort(Comparator.comparingInt(g -> -g.stream().mapToInt(t -> pts.get(t)[0]).sum()));
		return groups;
	}

	int teamPosition(Team t, long now) {
		List<List<Team>> groups = groups(now);
		for (int i = 0; i < groups.size(); i++) if (groups.get(i).contains(t)) return i + 1;
		return 0;
	}

	List<Object> standingsArray(List<Team> teams, long now) {
		Map<Team, int[]> pts = lg.points(now);
		List<Object> l = new ArrayList<>();
		for (Team t : teams)
			l.add(m("teamName", t.name, "position", l.size() + 1, "colorPrimary", t.color1, "colorSecondary", t.color2, "userName",
					t.firstname + " " + t.lastname, "points", pts.get(t)[0], "level", t.level, "teamId", t.id));
		return l;
	}

	Track practiceTrack(Req r) {
		int id = r.num("trackId");
		return id == 0 ? (r.team.buildings.get("private") > 0 ? lg.privateTrack : null) : id <= lg.tracks.size() ? lg.tracks.get(id - 1) : null;
	}

	static int[] lapsPrice(Track tr) { return tr.id == 0 ? new int[]{50, 0} : new int[]{100 + 20 * tr.id, 1}; }

	static boolean pay(Team t, int amount, int tickets) {
		if (t.money < amount || t.tickets < tickets) return false;
		t.money -= amount;
		t.tickets -= tickets;
		return true;
	}

	static String partName(String part, int level) {
		return Map.of("engine", "Engine", "chassis", "Chassis", "tires", "Tyres", "mechel", "Electronics").get(part) + " Mk " + level;
	}

	static int contractType(Req r) { return r.str("contractType").equals("tv") ? 0 : r.str("contractType").equals("sponsor") ? 1 : -1; }

	static String contractName(int type, int id) {
		if (id == 0) return "";
		String code = CONTRACTS[type][id].substring(CONTRACTS[type][id].indexOf('_') + 1);
		return code.charAt(0) + code.substring(1).toLowerCase(Locale.ROOT) + (type == 0 ? " TV" : " Sponsor");
	}

	static String contractDescription(int type, int id) { return id == 0 ? "" : "Signing bonus " + bonus(type, id) + "k."; }

	static int bonus(int type, int id) { return (type == 0 ? 300 : 200) * id; }

	String thumb(Track tr) {
		return Base64.getEncoder().encodeToString(League.png(League.RGB[tr.id % League.RGB.length], 0x404040));
	}
}
