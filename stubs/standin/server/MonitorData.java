/*
 * Part of the stand-in of the monitoring server (standin.server.MonitorServer), written for this
 * project: the server's records in memory, seeded from the data file, and the figures computed
 * from the devices' readings (power, energy, states, signals).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MonitorData {

    static final long HOUR = 3600000L;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static class User {
        int id;
        String loginName;
        String password;
        String mobile;
        String email;
        String microUsername;
        String qq;
        String workPhone;
        String contact;
        String address;
        String zip;
        int defaultLanguageId;
        String lastLoginDatetime;
    }

    static class Model {
        int id;
        int modelCode;
        String modelTitle;
        int modelTypeEnum;
    }

    static class Unit {
        int id;
        int stationId;
        String name;
        int power;
        String createDate;
        String remarks;
    }

    static class Station {
        int id;
        int userownerId;
        String stationName;
        String createDate;
        String countryName;
        String provinceName;
        String cityName;
        String address;
        double longitude;
        double latitude;
        int capacity;
        int timezoneId;
        double energyPrice;
        String currencySymbol;
        String monitorBegin;
        String monitorEnd;
        String imagUrls;
        boolean publicShare;
        boolean privateShare;
        List<Integer> observers = new ArrayList<>();
        List<Unit> units = new ArrayList<>();
    }

    static class Collector {
        int id;
        String sn;
        int collectorModelId;
        int collectorSnBuildLogId;
        String createDate;
        /** Unit the collector is bound to; 0 = not bound. */
        int unitId;
        List<Device> devices = new ArrayList<>();
    }

    static class Device {
        int id;
        int deviceNo;
        int deviceAddress;
        int modelId;
        String deviceName;
        String deviceSn;
        String createdDateTime;
        double ratedPower;
        double pvVoltage;
        double gridVoltage;
        /** Lifetime energy counter (kWh) before the first reading. */
        double totalBase;
        List<DayReadings> readings = new ArrayList<>();
        transient int collectorId;
    }

    /** Hourly power readings (W) of one day, 00:00 to 23:00; day is relative to today. */
    static class DayReadings {
        int day;
        double[] power;
    }

    static class Alert {
        int id;
        int deviceId;
        String alarm;
        int level;
        /** "DAY HH:mm", DAY relative to today. */
        String start;
        String end;
        String accepted;
        int acceptedBy;
    }

    /** What the data file holds. */
    static class Seed {
        List<User> users = new ArrayList<>();
        List<Model> deviceModels = new ArrayList<>();
        List<Station> stations = new ArrayList<>();
        List<Collector> collectors = new ArrayList<>();
        List<Alert> alerts = new ArrayList<>();
        JsonObject update;
    }

    /** Figures of one device at the current time. */
    static class Figures {
        Long last;
        boolean online;
        int state;
        double currentPower;
        double dayEnergy;
        double monthEnergy;
        double yearEnergy;
        double totalEnergy;
    }

    final Seed seed;
    final ZoneId zone = ZoneId.systemDefault();
    /** Fixed clock for tests; -1 = the system clock. */
    volatile long fixedNow = -1;

    MonitorData(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            seed = new Gson().fromJson(reader, Seed.class);
        } finally {
            reader.close();
        }
        for (Station station : seed.stations) {
            for (Unit unit : station.units) {
                unit.stationId = station.id;
            }
        }
        for (Collector collector : seed.collectors) {
            for (Device device : collector.devices) {
                device.collectorId = collector.id;
            }
        }
    }

    long now() {
        return fixedNow >= 0 ? fixedNow : System.currentTimeMillis();
    }

    LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(zone).toLocalDate();
    }

    long millis(LocalDate day) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    String format(long millis) {
        return DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(zone));
    }

    String nowText() {
        return format(now());
    }

    /** A seed time "DAY HH:mm" as epoch millis, or null. */
    Long seedTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.trim().split(" ");
        LocalDate day = today().plusDays(Integer.parseInt(parts[0]));
        return LocalDateTime.of(day, LocalTime.parse(parts[1])).atZone(zone).toInstant().toEpochMilli();
    }

    // ---- records -------------------------------------------------------------------------------

    User user(int id) {
        for (User user : seed.users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    User userByName(String name) {
        for (User user : seed.users) {
            if (user.loginName.equals(name)) {
                return user;
            }
        }
        return null;
    }

    Station station(int id) {
        for (Station station : seed.stations) {
            if (station.id == id) {
                return station;
            }
        }
        return null;
    }

    Model model(int id) {
        for (Model model : seed.deviceModels) {
            if (model.id == id) {
                return model;
            }
        }
        return null;
    }

    Collector collector(int id) {
        for (Collector collector : seed.collectors) {
            if (collector.id == id) {
                return collector;
            }
        }
        return null;
    }

    Collector collectorBySn(String sn) {
        for (Collector collector : seed.collectors) {
            if (collector.sn.equalsIgnoreCase(sn)) {
                return collector;
            }
        }
        return null;
    }

    Device device(int id) {
        for (Collector collector : seed.collectors) {
            for (Device device : collector.devices) {
                if (device.id == id) {
                    return device;
                }
            }
        }
        return null;
    }

    Unit unit(int id) {
        for (Station station : seed.stations) {
            for (Unit unit : station.units) {
                if (unit.id == id) {
                    return unit;
                }
            }
        }
        return null;
    }

    /** Station a device belongs to through its collector and unit, or null. */
    Station stationOf(Device device) {
        Collector collector = collector(device.collectorId);
        Unit unit = collector == null ? null : unit(collector.unitId);
        return unit == null ? null : station(unit.stationId);
    }

    List<Collector> collectorsOf(Station station) {
        List<Collector> list = new ArrayList<>();
        for (Unit unit : station.units) {
            for (Collector collector : seed.collectors) {
                if (collector.unitId == unit.id) {
                    list.add(collector);
                }
            }
        }
        return list;
    }

    List<Device> devicesOf(Station station) {
        List<Device> list = new ArrayList<>();
        for (Collector collector : collectorsOf(station)) {
            list.addAll(collector.devices);
        }
        return list;
    }

    boolean canSee(User user, Station station) {
        return station.userownerId == user.id || (station.privateShare && station.observers.contains(user.id));
    }

    int nextUserId() {
        int id = 0;
        for (User user : seed.users) {
            id = Math.max(id, user.id);
        }
        return id + 1;
    }

    int nextStationId() {
        int id = 0;
        for (Station station : seed.stations) {
            id = Math.max(id, station.id);
        }
        return id + 1;
    }

    int nextUnitId() {
        int id = 0;
        for (Station station : seed.stations) {
            for (Unit unit : station.units) {
                id = Math.max(id, unit.id);
            }
        }
        return id + 1;
    }

    // ---- readings ------------------------------------------------------------------------------

    /** The readings received so far (time -> W). */
    TreeMap<Long, Double> series(Device device) {
        TreeMap<Long, Double> series = new TreeMap<>();
        long now = now();
        LocalDate today = today();
        for (DayReadings day : device.readings) {
            long start = millis(today.plusDays(day.day));
            for (int h = 0; h < day.power.length; h++) {
                long t = start + h * HOUR;
                if (t <= now) {
                    series.put(t, day.power[h]);
                }
            }
        }
        return series;
    }

    /** Power (W) at time t, interpolated between two neighbouring readings; null = unknown. */
    static Double powerAt(TreeMap<Long, Double> series, long t) {
        Map.Entry<Long, Double> before = series.floorEntry(t);
        if (before == null) {
            return null;
        }
        if (before.getKey() == t) {
            return before.getValue();
        }
        Map.Entry<Long, Double> after = series.higherEntry(t);
        if (after == null || after.getKey() - before.getKey() > 2 * HOUR) {
            return null;
        }
        double f = (double) (t - before.getKey()) / (after.getKey() - before.getKey());
        return before.getValue() + f * (after.getValue() - before.getValue());
    }

    /** Energy (kWh) of the intervals between neighbouring readings that start in [from, to). */
    static double energy(TreeMap<Long, Double> series, long from, long to) {
        double kwh = 0;
        Map.Entry<Long, Double> previous = null;
        for (Map.Entry<Long, Double> entry : series.entrySet()) {
            if (previous != null && previous.getKey() >= from && previous.getKey() < to
                    && entry.getKey() - previous.getKey() <= 2 * HOUR) {
                double hours = (entry.getKey() - previous.getKey()) / (double) HOUR;
                kwh += (previous.getValue() + entry.getValue()) / 2 * hours / 1000;
            }
            previous = entry;
        }
        return kwh;
    }

    /** Whether any reading pair starts in [from, to). */
    static boolean hasData(TreeMap<Long, Double> series, long from, long to) {
        Long key = series.ceilingKey(from);
        return key != null && key < to;
    }

    /** Highest level of the device's alerts going on now; 0 = none. */
    int activeAlarmLevel(Device device) {
        int level = 0;
        for (Alert alert : activeAlerts(device)) {
            level = Math.max(level, alert.level);
        }
        return level;
    }

    List<Alert> activeAlerts(Device device) {
        List<Alert> list = new ArrayList<>();
        long now = now();
        for (Alert alert : seed.alerts) {
            if (alert.deviceId != device.id) {
                continue;
            }
            Long start = seedTime(alert.start);
            Long end = seedTime(alert.end);
            if (start != null && start <= now && (end == null || end > now)) {
                list.add(alert);
            }
        }
        return list;
    }

    Figures figures(Device device) {
        Figures f = new Figures();
        TreeMap<Long, Double> series = series(device);
        long now = now();
        LocalDate today = today();
        f.last = series.isEmpty() ? null : series.lastKey();
        f.online = f.last != null && now - f.last <= 2 * HOUR;
        f.currentPower = f.online ? series.lastEntry().getValue() : 0;
        f.dayEnergy = energy(series, millis(today), millis(today.plusDays(1)));
        f.monthEnergy = energy(series, millis(today.withDayOfMonth(1)), millis(today.withDayOfMonth(1).plusMonths(1)));
        f.yearEnergy = energy(series, millis(today.withDayOfYear(1)), millis(today.withDayOfYear(1).plusYears(1)));
        f.totalEnergy = device.totalBase + energy(series, Long.MIN_VALUE, Long.MAX_VALUE);
        if (!f.online) {
            f.state = 1;
        } else {
            int level = activeAlarmLevel(device);
            f.state = level >= 3 ? 3 : level > 0 ? 2 : 0;
        }
        return f;
    }

    static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }
}
