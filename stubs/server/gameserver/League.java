package gameserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Stand-in game server (not the real one): the league it holds in memory. Generated at start from a
 * fixed seed: teams with their accounts, drivers and staff, free agents on auction, a season of races
 * laid out around the start time (two ENDED, one RACE live, one WAITRACE, one QUALIFY open, FUTURE
 * ones), news. A race's status follows the clock; its laps, lap times and results are computed from
 * the teams' levels and the setups they sent.
 */
public class League {
	public static final String[] COLORS = {"ros", "ara", "ver", "azz", "blu", "vio", "bro", "oro", "arg", "ner"};
	public static final int[] RGB = {0xd01010, 0xf08020, 0x20a040, 0x40a0f0, 0x2040c0, 0x8040c0, 0x805030, 0xd0b020, 0xc0c0c8, 0x202020};
	public static final List<String> PARTS = List.of("engine", "chassis", "tires", "mechel");
	public static final List<String> BUILDINGS = List.of("wind", "private", "research", "factory", "museum", "test", "wellness");
	/** The country codes the app has flags for (data/Countries) */
	public static final List<String> COUNTRIES = List.of("ar", "at", "au", "be", "br", "ca", "ch", "cn", "co", "cz", "de", "dk", "es", "fi",
			"uk", "ie", "in", "it", "jp", "mx", "my", "nl", "nz", "pl", "pk", "pt", "ru", "se", "tk", "us", "uy", "ve", "za");
	public static final int MAX_LEVEL = 10, QUALIFY_LAPS = 5, LAP_PACK = 5;
	public static final int[] POINTS = {25, 18, 15, 12, 10, 8, 6, 4, 2, 1};
	public static final long MIN = 60_000, HOUR = 60 * MIN, DAY = 24 * HOUR;
	/** setup indexes: wing, suspensions, gear, tyres (0 soft, 1 medium, 2 hard, 3 wet), style, pitstops */
	public static final int WING = 0, SUSP = 1, GEAR = 2, TYRES = 3, STYLE = 4, PITS = 5;

	public static class Person {
		public int id, roleId, subroleId, teamId;
		public String first, middle, last, cc;
		public int[] stats = new int[6];
		public String shortName() { return first.charAt(0) + ". " + last; }
		public String longName() { return first + (middle.isEmpty() ? "" : " " + middle + ".") + " " + last; }
		public double average() { return Arrays.stream(stats).average().orElse(0); }
	}

	public static class Team {
		public int id, money, tickets, level = 2, affiliateId, tvId, sponsorId, invites;
		public String name, cc, color1, color2, email, password, firstname, lastname, gpUserId = "", fbToken = "", resetToken;
		public boolean pro;
		public Person driver;
		public final List<Person> staff = new ArrayList<>();
		public final Map<String, Integer> parts = new HashMap<>(), buildings = new HashMap<>();
		public final Map<Integer, Integer> practiceLaps = new HashMap<>();
		public final Map<Integer, long[]> practiceRecord = new HashMap<>(); // trackId -> {ms, day of record, day of last test}
		public final Set<Integer> favorites = new HashSet<>(), requestsTo = new HashSet<>();
		public final Set<String> purchases = new HashSet<>();
		public final Map<String, String> activity = new HashMap<>(); // what updateLastActivity was sent last
		public String dailyTicketDay = "";
		public final List<News> news = new ArrayList<>();
		public double partsAverage() { return PARTS.stream().mapToInt(parts::get).average().orElse(1); }
		public double staffAverage() { return staff.stream().mapToDouble(Person::average).average().orElse(1); }
		public double hqAverage() { return BUILDINGS.stream().mapToInt(buildings::get).average().orElse(1); }
	}

	public static class Track {
		public int id, length, baseMs, wing, susp, gear;
		public String name, cc, description;
		public long recordMs, recordDay;
		public Person recordDriver;
		public Team recordTeam;
	}

	public static class Quali {
		public int lapsLeft = QUALIFY_LAPS;
		public long best;
		public long[] sectors;
		public int[] setup = {1, 1, 1, 0, 1, 1};
	}

	public static class Race {
		public int id, laps, weatherAccuracy;
		public Track track;
		public String weather;
		public long qStart, qEnd, start, end;
		public final Map<Integer, Quali> quali = new LinkedHashMap<>();
		public Sim result; // the finished race, kept once it has ENDED
		public String status(long now) {
			return now < qStart ? "FUTURE" : now < qEnd ? "QUALIFY" : now < start ? "WAITRACE" : now < end ? "RACE" : "ENDED";
		}
	}

	public static class Bid { public Team team; public int amount; public long time; }

	public static class Auction {
		public Person person;
		public long startTime, end;
		public int startPrice, buynowAmount, buynowTickets;
		public boolean settled;
		public final List<Bid> bids = new ArrayList<>();
		public int latest() { return bids.isEmpty() ? 0 : bids.get(bids.size() - 1).amount; }
		public int minimum() { return bids.isEmpty() ? startPrice : latest() + 100; }
		public int status(long now) {
			return settled || now >= end ? 200 : now < startTime ? 120 : end - now <= 2 * MIN ? 150 : 100;
		}
	}

	public static class News {
		public int id, important;
		public long time;
		public String type, content, targetType, targetData;
	}

	/** One race computed lap by lap up to a lap: the running order, fastest lap and commentary. */
	public static class Sim {
		public static class Row { public Team team; public long total, best; public int pits; public boolean inPit; }
		public final List<Row> rows = new ArrayList<>();
		public final List<Object[]> comments = new ArrayList<>(); // {lap, comment, text, team}
		public int laps;
		public Row fastest;
	}

	final Random rnd = new Random(42);
	public final long t0 = System.currentTimeMillis();
	public final String gpSecret;
	public final Map<Integer, Team> teams = new LinkedHashMap<>();
	public final Map<String, Team> tokens = new HashMap<>();
	public final Map<Integer, Person> people = new HashMap<>();
	public final List<Track> tracks = new ArrayList<>();
	public final Track privateTrack = new Track(); // trackId 0: the team's own test track
	public final Map<Integer, Race> races = new LinkedHashMap<>();
	public final Map<Integer, Auction> auctions = new LinkedHashMap<>();
	int nextPersonId = 100, nextNewsId = 1;

	public static final String[] FIRST = {"Marco", "Lena", "Tomas", "Aiko", "Pedro", "Sven", "Nadia", "Oscar", "Ines", "Rafael", "Kai",
			"Marta", "Jonas", "Elif", "Diego", "Hana", "Luca", "Greta", "Ivan", "Noor"};
	public static final String[] LAST = {"Ferretti", "Holm", "Novak", "Tanaka", "Alves", "Lindqvist", "Petrova", "Brandt", "Sousa",
			"Moreno", "Weber", "Costa", "Kowalski", "Yilmaz", "Ortega", "Sato", "Bianchi", "Larsen", "Duarte", "Kaur", "Fischer", "Rossi"};
	public static final String[] TEAM_NAMES = {"Scuderia Demo", "Red Comet Racing", "Blue Arrow GP", "Northwind Motorsport",
			"Falcon Speed", "Golden Gear", "Iron Valley", "Silver Line", "Thunder Works", "Coastline Racing", "Black Pearl GP",
			"Orange Peak"};
	public static final String[][] TRACKS = { // name, country, base lap time in ms, length in m
			{"Autodromo del Lago", "it", "82000", "5200"}, {"Ringpark Ost", "de", "88000", "5400"},
			{"Circuit des Collines", "be", "104000", "6900"}, {"Harbour Street Circuit", "au", "79000", "5100"},
			{"Sierra Speedway", "es", "86000", "4600"}, {"Maple Park", "ca", "75000", "4300"},
			{"Sakura Circuit", "jp", "91000", "5800"}, {"Desert Loop", "za", "84000", "4900"}};
	public static final Map<String, String> COUNTRY_NAMES = Map.ofEntries(Map.entry("it", "Italy"), Map.entry("de", "Germany"),
			Map.entry("be", "Belgium"), Map.entry("au", "Australia"), Map.entry("es", "Spain"), Map.entry("ca", "Canada"),
			Map.entry("jp", "Japan"), Map.entry("za", "South Africa"), Map.entry("uk", "United Kingdom"),
			Map.entry("br", "Brazil"), Map.entry("fi", "Finland"), Map.entry("us", "United States"), Map.entry("nl", "Netherlands"),
			Map.entry("se", "Sweden"), Map.entry("pt", "Portugal"), Map.entry("mx", "Mexico"), Map.entry("at", "Austria"));
	public static final List<String> CODES = COUNTRY_NAMES.keySet().stream().sorted().toList();

	/**
	 * @param gpPlayerId the Play Games player id of the first team's account
	 * @param gpSecret   the text the app appends to the player id before hashing it into gpSignature
	 */
	public League(String gpPlayerId, String gpSecret) {
		this.gpSecret = gpSecret;
		for (int i = 0; i < TRACKS.length; i++) {
			Track t = new Track();
			t.id = i + 1; t.name = TRACKS[i][0]; t.cc = TRACKS[i][1];
			t.baseMs = Integer.parseInt(TRACKS[i][2]); t.length = Integer.parseInt(TRACKS[i][3]);
			t.description = t.name + ": " + t.length + " m of " + (i % 2 == 0 ? "fast straights and hard braking" : "slow corners and elevation changes") + ".";
			t.wing = rnd.nextInt(3); t.susp = rnd.nextInt(3); t.gear = rnd.nextInt(3);
			tracks.add(t);
		}
		privateTrack.name = "Private test track"; privateTrack.cc = "it"; privateTrack.baseMs = 70000; privateTrack.length = 3000;
		privateTrack.description = "The team's own track, always open for testing."; privateTrack.wing = privateTrack.susp = privateTrack.gear = 1;
		for (int i = 0; i < TEAM_NAMES.length; i++) {
			Team t = newTeam(TEAM_NAMES[i], CODES.get(i),
					"manager" + (i + 1) + "@example.com", "password" + (i + 1), FIRST[(i + 3) % FIRST.length], LAST[(i + 5) % LAST.length]);
			t.color1 = COLORS[i % COLORS.length]; t.color2 = COLORS[(i + 3) % COLORS.length];
			for (String p : PARTS) t.parts.put(p, 1 + rnd.nextInt(4));
			if (i < 4) t.fbToken = "fb-" + (i + 1);
			t.pro = i == 1;
		}
		Team first = teams.get(1);
		first.gpUserId = gpPlayerId;
		first.fbToken = "local-fb-" + gpPlayerId; // the token the Facebook sign-in stand-in gives the same local player
		teams.get(2).affiliateId = 3; teams.get(3).affiliateId = 2;
		teams.get(4).requestsTo.add(1);
		for (Track t : tracks) { // last season's track record
			Team holder = teams.get(2 + t.id % 10);
			t.recordMs = t.baseMs + 900 + rnd.nextInt(400); t.recordDay = t0 - 300 * DAY; t.recordTeam = holder; t.recordDriver = holder.driver;
		}
		long[][] plan = {{-14 * DAY, HOUR}, {-7 * DAY, HOUR}, {-30 * MIN, HOUR}, {3 * HOUR, 4 * HOUR}, {DAY + HOUR, HOUR},
				{7 * DAY, HOUR}, {14 * DAY, HOUR}, {21 * DAY, HOUR}};
		for (int i = 0; i < plan.length; i++) {
			Race r = new Race();
			r.id = i + 1; r.track = tracks.get(i); r.laps = 40 + 3 * i; r.weather = i == 2 || i == 6 ? "RAIN" : i % 3 == 1 ? "CLOUDY" : "SUNNY";
			r.weatherAccuracy = 60 + rnd.nextInt(40);
			r.start = t0 + plan[i][0];
			while (hour(r.start - plan[i][1]) == 12) r.start += HOUR; // no qualifying closes in the noon hour (RaceWeekendTest moves one there itself)
			r.end = r.start + 2 * HOUR; r.qEnd = r.start - plan[i][1]; r.qStart = r.start - 2 * DAY;
			races.put(r.id, r);
			qualifyAi(r, t0);
		}
		for (int i = 0; i < 10; i++) { // free agents on auction, one role each
			Person p = newPerson(i == 0 ? 1 : i + 1, i >= 3 && i <= 7 ? i % 3 : 0, 0); // sub-roles only in the departments (roles 4-8)
			Auction a = new Auction();
			a.person = p; a.startPrice = 200 + 100 * i; a.buynowAmount = 1500 + 250 * i; a.buynowTickets = 5 + i;
			a.startTime = t0 - HOUR;
			a.end = t0 + new long[]{5 * MIN, 30 * MIN, 2 * HOUR, DAY, 3 * HOUR, 90 * MIN, 45 * MIN, -HOUR, 6 * HOUR, 2 * DAY}[i];
			if (i == 8) a.startTime = t0 + HOUR;
			if (i < 3 || i == 7) bid(a, teams.get(5 + i), a.startPrice, t0 - 30 * MIN);
			auctions.put(p.id, a);
		}
		for (Team t : teams.values()) {
			addNews(t, "WELCOME", "Welcome to the league, " + t.name + "!", "", "", t0 - 30 * DAY);
			addNews(t, "FINANCES", "Your team received its season budget.", "finances", "", t0 - 29 * DAY);
			addNews(t, "CALENDAR", "The season calendar has been published.", "calendar", "", t0 - 28 * DAY);
			for (int i = 0; i < 8; i++) {
				String part = PARTS.get(i % 4), building = BUILDINGS.get(i % 7);
				if (i % 2 == 0) addNews(t, "CAR_UPGRADE_" + part.toUpperCase(), "New " + part + " parts are available.", "carUpgrade", part, t0 - (27 - i) * DAY);
				else addNews(t, "HQ_UPGRADE_" + building.toUpperCase(), "Your " + building + " building can be upgraded.", "hqUpgrade", building, t0 - (27 - i) * DAY);
			}
			addNews(t, "AUCTION", "New drivers and staff are on the market.", "auctionDetails", String.valueOf(auctions.keySet().iterator().next()), t0 - 10 * DAY);
			addNews(t, "MESSAGE", "Qualifying is open for the " + races.get(5).track.name + ".", "", "", t0 - HOUR).important = 1;
		}
		addNews(teams.get(1), "AFFILIATE", teams.get(4).name + " asks to become your affiliate.", "AFFILIATE", "4", t0 - 2 * HOUR);
	}

	public Team newTeam(String name, String cc, String email, String password, String firstname, String lastname) {
		Team t = new Team();
		t.id = teams.size() + 1; t.name = name; t.cc = cc; t.email = email; t.password = password;
		t.firstname = firstname; t.lastname = lastname;
		t.money = 5000; t.tickets = 20; t.color1 = "blu"; t.color2 = "arg";
		for (String p : PARTS) t.parts.put(p, 1);
		for (String b : BUILDINGS) t.buildings.put(b, 1);
		t.practiceLaps.put(0, 10);
		t.practiceLaps.put(1, LAP_PACK);
		t.driver = newPerson(1, 0, t.id);
		for (int role = 2; role <= 10; role++) t.staff.add(newPerson(role, 0, t.id));
		teams.put(t.id, t);
		return t;
	}

	public Person newPerson(int roleId, int subroleId, int teamId) {
		Person p = new Person();
		p.id = nextPersonId++; p.roleId = roleId; p.subroleId = subroleId; p.teamId = teamId;
		p.first = FIRST[rnd.nextInt(FIRST.length)]; p.last = LAST[rnd.nextInt(LAST.length)];
		p.middle = rnd.nextInt(3) == 0 ? String.valueOf((char) ('A' + rnd.nextInt(26))) : "";
		p.cc = CODES.get(rnd.nextInt(CODES.size()));
		for (int i = 0; i < 6; i++) p.stats[i] = 1 + rnd.nextInt(7);
		people.put(p.id, p);
		return p;
	}

	public News addNews(Team t, String type, String content, String targetType, String targetData, long time) {
		News n = new News();
		n.id = nextNewsId++; n.type = type; n.content = content; n.targetType = targetType; n.targetData = targetData; n.time = time;
		t.news.add(n);
		t.news.sort(Comparator.comparingLong((News x) -> -x.time));
		return n;
	}

	public String login(Team t) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, t);
		return token;
	}

	public boolean gpSignatureOk(String playerId, String signature) {
		return md5(playerId + gpSecret).substring(0, 8).equals(signature);
	}

	public Team byName(String name) {
		return teams.values().stream().filter(t -> t.name.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
	}

	// --- races ---

	/** The race a team's home screen shows: the first one that has not ended yet, else the last one. */
	public Race currentRace(long now) {
		return races.values().stream().filter(r -> r.end > now).findFirst().orElse(races.get(races.size()));
	}

	/**
	 * The AI teams' qualifying, run once as a race's qualifying opens (at generation, then before each request: Api.call):
	 * their setups and laps so far, all laps once it has closed; the first team's own laps wait for its player while it is open.
	 */
	public void qualifyAi(Race r, long now) {
		if (r.qStart > now || !r.quali.isEmpty()) return;
		for (Team t : teams.values()) {
			Quali q = new Quali();
			q.setup = new int[]{clamp(r.track.wing + rnd.nextInt(3) - 1), clamp(r.track.susp + rnd.nextInt(3) - 1),
					clamp(r.track.gear + rnd.nextInt(3) - 1), r.weather.equals("RAIN") ? 3 : rnd.nextInt(2), rnd.nextInt(3), 1 + rnd.nextInt(2)};
			int laps = r.qEnd <= now ? QUALIFY_LAPS : t.id == 1 ? 0 : 1 + rnd.nextInt(QUALIFY_LAPS);
			for (int lap = 0; lap < laps; lap++) qualifyLap(r, t, q, Arrays.copyOf(q.setup, 4));
			r.quali.put(t.id, q);
		}
	}

	/** A lap time in ms from the team's car, driver and staff and how far the setup is from the track's best one. */
	public long lapTime(Team t, Track tr, boolean wet, int[] s, int salt) {
		int tyres = Math.max(0, Math.min(3, s[TYRES]));
		long tyrePenalty = wet ? (tyres == 3 ? 0 : 3000 + 400 * tyres) : (tyres == 3 ? 2500 : 300 * tyres);
		long setup = 600L * Math.abs(s[WING] - tr.wing) + 500L * Math.abs(s[SUSP] - tr.susp) + 450L * Math.abs(s[GEAR] - tr.gear);
		long team = Math.round(3000 - 120 * t.partsAverage() - 150 * t.driver.average() - 60 * t.staffAverage());
		return tr.baseMs + (wet ? 6000 : 0) + team + setup + tyrePenalty + noise(tr.id, t.id, salt, 400);
	}

	/** Runs one qualifying lap; returns {lap, t1, t2, t3}. */
	public long[] qualifyLap(Race r, Team t, Quali q, int[] setup) {
		System.arraycopy(setup, 0, q.setup, 0, 4);
		long[] lap = sectors(lapTime(t, r.track, r.weather.equals("RAIN"), setup, 100 * r.id + q.lapsLeft));
		q.lapsLeft--;
		if (q.best == 0 || lap[0] < q.best) { q.best = lap[0]; q.sectors = Arrays.copyOfRange(lap, 1, 4); }
		if (lap[0] < r.track.recordMs) {
			r.track.recordMs = lap[0]; r.track.recordDay = Math.min(r.qEnd, System.currentTimeMillis()); r.track.recordTeam = t; r.track.recordDriver = t.driver;
		}
		return lap;
	}

	public static long[] sectors(long lap) {
		return new long[]{lap, lap * 31 / 100, lap * 36 / 100, lap - lap * 31 / 100 - lap * 36 / 100};
	}

	/** The qualifying order: teams with a time, fastest first. */
	public List<Map.Entry<Integer, Quali>> qualifyOrder(Race r) {
		List<Map.Entry<Integer, Quali>> l = new ArrayList<>();
		for (Map.Entry<Integer, Quali> e : r.quali.entrySet()) if (e.getValue().best > 0) l.add(e);
		l.sort(Comparator.comparingLong(e -> e.getValue().best));
		return l;
	}

	public int lapsDone(Race r, long now) {
		return (int) Math.max(0, Math.min(r.laps, (now - r.start) * r.laps / (r.end - r.start)));
	}

	/** The race up to a lap, every car from its grid slot with its race setup: tyre wear, pit stops, style. */
	public Sim simulate(Race r, int upTo) {
		if (r.result != null) return r.result;
		Sim sim = new Sim();
		sim.laps = upTo;
		List<Map.Entry<Integer, Quali>> grid = qualifyOrder(r);
		for (int i = 0; i < grid.size(); i++) {
			Sim.Row row = new Sim.Row();
			row.team = teams.get(grid.get(i).getKey());
			row.total = 400L * i;
			sim.rows.add(row);
		}
		if (upTo > 0) sim.comments.add(new Object[]{1, "RACE_COMMENT_START", "The race has started!", null});
		Map<Team, Integer> stint = new HashMap<>();
		for (int lap = 1; lap <= upTo; lap++) {
			for (Sim.Row row : sim.rows) {
				int[] s = r.quali.get(row.team.id).setup;
				int pits = s[PITS], style = s[STYLE], st = stint.merge(row.team, 1, Integer::sum);
				long wear = new long[]{140, 80, 45, 70}[Math.max(0, Math.min(3, s[TYRES]))] * st * (2 + style) / 3;
				long ms = lapTime(row.team, r.track, r.weather.equals("RAIN"), s, lap) + wear + 300L * (1 - style);
				row.inPit = false;
				for (int k = 1; k <= pits; k++) if (lap == k * r.laps / (pits + 1)) {
					ms += 21000; row.inPit = true; row.pits++; stint.put(row.team, 0);
					sim.comments.add(new Object[]{lap, "RACE_COMMENT_PIT", row.team.driver.shortName() + " makes pit stop " + row.pits + ".", row.team});
				}
				row.total += ms;
				if (!row.inPit && (sim.fastest == null || ms < sim.fastest.best) && lap > 1) {
					if (sim.fastest != null && sim.fastest != row)
						sim.comments.add(new Object[]{lap, "RACE_COMMENT_FASTESTLAP_LOST", sim.fastest.team.driver.shortName() + " loses the fastest lap.", sim.fastest.team});
					sim.fastest = row;
					sim.comments.add(new Object[]{lap, "RACE_COMMENT_FASTESTLAP", row.team.driver.shortName() + " sets the fastest lap: " + Api.time(ms) + ".", row.team});
				}
				if (!row.inPit && lap > 1 && (row.best == 0 || ms < row.best)) row.best = ms; // after the check, from lap 2: it is the fastest lap's time
			}
			List<Sim.Row> before = new ArrayList<>(sim.rows);
			sim.rows.sort(Comparator.comparingLong(x -> x.total));
			for (Sim.Row row : sim.rows) {
				int gained = before.indexOf(row) - sim.rows.indexOf(row);
				if (gained != 0) sim.comments.add(new Object[]{lap, "RACE_COMMENT_OVERTAKE_" + (gained > 0 ? "DONE" : "SUFFERED") + (Math.abs(gained) > 1 ? "_MULTIPLE" : "_SINGLE"),
						row.team.driver.shortName() + (gained > 0 ? " gains " : " loses ") + Math.abs(gained) + (Math.abs(gained) > 1 ? " places." : " place."), row.team});
			}
		}
		if (upTo == r.laps) {
			sim.comments.add(new Object[]{r.laps, "RACE_COMMENT_END", "Chequered flag: " + sim.rows.get(0).team.driver.shortName() + " wins!", null});
			if (System.currentTimeMillis() >= r.end) r.result = sim;
		}
		return sim;
	}

	/** Championship points per team from the races that have ended: {points, wins, podiums, poles, seconds, thirds}. */
	public Map<Team, int[]> points(long now) {
		Map<Team, int[]> m = new LinkedHashMap<>();
		for (Team t : teams.values()) m.put(t, new int[6]);
		for (Race r : races.values()) {
			if (!r.status(now).equals("ENDED")) continue;
			List<Sim.Row> rows = simulate(r, r.laps).rows;
			for (int i = 0; i < rows.size(); i++) {
				int[] p = m.get(rows.get(i).team);
				if (i < POINTS.length) p[0] += POINTS[i];
				if (i == 0) p[1]++;
				if (i < 3) p[2]++;
				if (i == 1) p[4]++;
				if (i == 2) p[5]++;
			}
			List<Map.Entry<Integer, Quali>> q = qualifyOrder(r);
			if (!q.isEmpty()) m.get(teams.get(q.get(0).getKey()))[3]++;
		}
		return m;
	}

	/** Teams by points, best first (ties by id). */
	public List<Team> ranking(long now) {
		Map<Team, int[]> p = points(now);
		List<Team> l = new ArrayList<>(teams.values());
		l.sort(Comparator.comparingInt((Team t) -> -p.get(t)[0]).thenComparingInt(t -> t.id));
		return l;
	}

	// --- market ---

	public void bid(Auction a, Team t, int amount, long time) {
		Bid b = new Bid();
		b.team = t; b.amount = amount; b.time = time;
		a.bids.add(b);
	}

	/** Hands a person to a team: it replaces the member in the same role (the driver for role 1), who becomes a free agent. */
	public void hire(Team t, Person p) {
		Person old = p.roleId == 1 ? t.driver : t.staff.stream().filter(s -> s.roleId == p.roleId && s.subroleId == p.subroleId).findFirst().orElse(null);
		if (old != null) old.teamId = 0;
		if (p.roleId == 1) t.driver = p;
		else { t.staff.remove(old); t.staff.add(p); t.staff.sort(Comparator.comparingInt((Person s) -> s.roleId).thenComparingInt(s -> s.subroleId)); }
		p.teamId = t.id;
	}

	/** Closes an auction whose time is up: the last bidder pays and gets the person. */
	public void settle(Auction a, long now) {
		if (a.settled || now < a.end) return;
		a.settled = true;
		if (a.bids.isEmpty() || a.person.teamId != 0) return;
		Bid b = a.bids.get(a.bids.size() - 1);
		if (b.team.money < b.amount) return;
		b.team.money -= b.amount;
		hire(b.team, a.person);
		addNews(b.team, "AUCTION_WON", "You won the auction for " + a.person.longName() + ".", "team", "", now);
	}

	// --- helpers ---

	public static int clamp(int v) { return Math.max(0, Math.min(2, v)); }

	public static int noise(int a, int b, int c, int range) {
		long h = a * 73856093L ^ b * 19349663L ^ c * 83492791L;
		h ^= h >>> 13; h *= 0x5bd1e995L; h ^= h >>> 15;
		return (int) Math.floorMod(h, (long) range);
	}

	public static int hour(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static String date(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small PNG in two colours (a helmet, a track thumbnail, an offer's image). */
	public static byte[] png(int rgb1, int rgb2) {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb1));
		g.fillOval(2, 2, 28, 28);
		g.setColor(new Color(rgb2));
		g.fillRect(2, 14, 28, 6);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public static String helmet(Team t) {
		return Base64.getEncoder().encodeToString(png(RGB[Arrays.asList(COLORS).indexOf(t.color1)], RGB[Arrays.asList(COLORS).indexOf(t.color2)]));
	}
}
