/*
 * Stands in for the backend's service handlers ("RestoWeb" AppRequestProcessor): one method per
 * service family, each answering from the in-memory state (seeded from seed.json) and the request.
 * The pairs are those of the app's service classes (services map, section 3); the ids of the user
 * account and app config pairs, which the code does not name, are in SERVICE_IDS.md beside this file.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class RestoHandlers {
    /** One reply: row maps (only row 0 is used by the app) and server messages. */
    static class Reply {
        final List<Map<String, String>> rows = new ArrayList<>();
        final List<String> notes = new ArrayList<>();

        Map<String, String> row() {
            if (rows.isEmpty()) {
                rows.add(new LinkedHashMap<>());
            }
            return rows.get(0);
        }

        Reply put(String key, Object value) {
            row().put(key, s(value));
            return this;
        }

        Reply note(String message) {
            notes.add(message);
            return this;
        }
    }

    // Record layouts (section 4 of the services map): keys in order, "-" a filler, "N=key" jumps to N.
    static final String R3 = "id restaurantId name description sequence priceLabel1 priceLabel2 priceLabel3 priceDesc1 priceDesc2 priceDesc3"
            + " image type lastModified closingDealsLimit closingDealsOrderLimit showInMenuList singleSelectDeal - - usageType";
    static final String R4 = "id restaurantId categoryId name description sequence price1 price2 price3 image lastModified vegType - - -"
            + " minQty - prepDays prepMinutes expiry - - maxQty";
    static final String R5 = "id menuId restaurantId description option1 option2 option3 option4 option5 lastModified price1 price2 price3"
            + " price4 price5 singleSelect sequence option6 option7 option8 option9 option10 price6 price7 price8 price9 price10 priceLabel"
            + " option11 option12 option13 option14 option15 option16 option17 option18 option19 option20 option21 option22 option23 option24"
            + " option25 price11 price12 price13 price14 price15 price16 price17 price18 price19 price20 price21 price22 price23 price24 - -"
            + " maxSelection";
    static final String R6 = "id restaurantId description startMs endMs orderEndMs type d0 d1 d2 d3 d4 d5 d6 lastModified dineIn carryOut"
            + " delivery orderStartMs corpAddressId prepTime";
    static final String R7 = "id restaurantId calendarId categoryId menuId lastModified";
    static final String R8 = "id restaurantId zip distance charges lastModified chargesType maxOrderTotal minOrderTotal";
    static final String R9 = "id personId title instructions line1 line2 line3 city state pin phone1 phone2 oneTimeUse distance restaurantId"
            + " addressType locationInstruction status";
    static final String R10 = "id start end created type heading desc image bgColor txtColor lastModified textSize font opacity";
    static final String R11 = "orderId displayOrderId restaurantId customerId appliedCouponId orderStatus orderDate totalAmt tipAmt taxAmt"
            + " discountAmt expDelivery orderType frCode frComments deliveryType deliveryAddressId deliveryCharges loyaltyAmount"
            + " favouriteOrder favouriteOrderTag paymentKind paymentStatus paymentComment paymentTransId refundTransId cardConvFees"
            + " serviceRate delayTime tipInCash adhocDiscount serviceCharge delDistance deliveryStatus";
    static final String R12 = "id restaurantId value valueType minOrder validFrom validTo buyItemId freeItemId type usageCount code title"
            + " paymentMode groupId maxDiscount groupKey buyPrice freePrice - - terms";
    static final String R13A = "id kind amount title time due expiry code restaurantId used memo";
    static final String R13B = "id creditId orderId amount note time kind label";
    static final String R14 = "id name email type fbStatus feedback created lastModified linkId contactNo reply rating replies personId orderId";
    static final String R15 = "id orderId comment created from";
    static final String R16A = "id restaurantId name saleAmount amount validFrom validTo";
    static final String R16B = "restaurantId name itemIds count minAmount maxAmount city state lastModified phone email";
    static final String R17 = "id orderId displayOrderId amount kindCode time note restaurantName balance total memo";
    static final String R18 = "id qty sort restaurantId name code pending label desc date price discount total note status remark optionIds tags";
    static final String R2 = "orgId facilityId deploymentId name id serverUrl restUserId city area filters zip lon lat dineIn carryOut"
            + " delivery cuisine lastModified openStatus creditFeature nextOpenTime publicKey paymentProcessor deliveryZone - zoneDistance"
            + " state phone - - rating featureRating distanceUnit commonUserId catering";
    // R1: the restaurant record, 172 positions (RestaurantSync.fetchRestaurants); the tech-props record drops 1-8.
    static final String R1 = "id name addr1 addr2 phone email lat lon zip timeZone taxRate - - currency address prepTime"
            + " serviceTypes minOrder deliveryCharge - 'Y 'Y 'N 'N 'Y 'Y dineIn carryOut delivery distanceUnit deliveryRadius maxAdvanceDays leadTime"
            + " maxTip orderNotes orderComments 53=wifi wifiSsid wifiSecurity wifiKey 112=defaultName defaultCode 118=state 125=serviceChargeNote"
            // the buffet: shown under its name when "Y", its heading, lines and image
            + " 37=buffet buffetName buffetHeading 47=buffetLine1 buffetLine2 buffetLine3 buffetImage"
            // the server's time, then today's orders not stopped
            + " 132=currencyCode now 'N 146='Y 'Y 150='Y 171='N"
            // coupons, fund raiser, card payment and its key, gift card, gift a meal, credit,
            // Google Pay asked, buying gift cards (positions as RestaurantSync reads them)
            + " 22='Y 'Y 43='Y 45=publicKey 102='Y 'Y 'Y 108='Y 115='Y"
            // the card payment processor (STRIPE, AUTHN, ...) that the card form submits through
            + " 58=paymentProcessor"
            // the minutes between order time slots, how many days ahead orders are taken
            + " 107='15 114=maxAdvanceDays"
            // how dine-in, carry-out and delivery orders may be paid: card or at the restaurant
            + " 85='BOT 'BOT 'BOT"
            // the referral programme: when the benefit is given, its amount and kind, the invite text, its end
            + " 67=referralVariant 'Y 69=referralAmount 71=referralKind referralText referralEnd"
            // the extra delivery charge for an order below a threshold, and that threshold
            + " 158=underValueCharge underValueThreshold"
            // the closing deals offered before the summary; feedback taken; the service charge ("P" and a percentage, or an amount)
            + " 116=closingDeals 123=feedback 157=serviceCharge"
            // "N": tax on the total less the discounts, else before them (OrderService.updateCartPrice, and placeOrder here)
            + " 168=preDiscountTax";
    static final int R1_SIZE = 172;

    private final Map<String, List<Map<String, Object>>> db;
    private final Map<String, Object> info;
    private final Map<String, String[]> otps = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Random random = new Random();
    private final long started = System.currentTimeMillis();

    @SuppressWarnings("unchecked")
    RestoHandlers() {
        Map<String, Object> seed = new Gson().fromJson(seedText(), new TypeToken<Map<String, Object>>() { }.getType());
        db = new HashMap<>();
        info = new HashMap<>();
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object o : (List<Object>) e.getValue()) {
                    Map<String, Object> m = new HashMap<>((Map<String, Object>) o);
                    m.putIfAbsent("lastModified", started);
                    rows.add(m);
                }
                db.put(e.getKey(), rows);
            } else {
                info.put(e.getKey(), e.getValue());
            }
        }
    }

    private static String seedText() {
        try (InputStream in = RestoHandlers.class.getResourceAsStream("/stubs/server/seed.json")) {
            if (in != null) {
                return new String(RestoServer.read(in), StandardCharsets.UTF_8);
            }
            File file = new File(System.getProperty("resto.seed", "stubs/server/seed.json"));
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found (set -Dresto.seed=path)", e);
        }
    }

    synchronized Reply answer(String a, String s, Map<String, String> p) {
        switch (a) {
            case "a1019": return restaurantSync(s, p);
            case "a1020": case "a1021": return menu(s, p);
            case "a1026": return schedules(s, p);
            case "a1029": case "a1008": case "a1103": return addresses(s, p);
            case "a1022": return s.equals("s2214") || s.equals("s2215") ? coupons(s, p) : orders(s, p);
            case "a1023": return coupons(s, p);
            case "a1043": return credits(s, p);
            case "a1052": return feedback(s, p);
            case "a1059": return giftCards(s, p);
            case "a1030": return loyalty(s, p);
            case "a1024": return comments(s, p);
            case "a1047": return restaurantList(s, p);
            case "a1076": return vouchers(s, p);
            case "a1001": return users(s, p);
            case "a1002": return config(s, p);
            default: return unknown(a, s);
        }
    }

    synchronized String lastOtp(String phone) {
        String[] otp = otps.get(digits(phone));
        return otp == null ? null : otp[0];
    }

    /** The comments of the reports sent with this purpose code, oldest first. */
    synchronized List<String> reports(String purposeCode) {
        return rows("reports", x -> purposeCode.equals(x.get("purposeCode"))).stream().map(x -> s(x.get("comments"))).collect(Collectors.toList());
    }

    synchronized String deviceToken(String phone) {
        Map<String, Object> person = first("persons", x -> digits(s(x.get("phoneNo"))).equals(digits(phone)));
        return person == null ? null : s(person.get("deviceToken"));
    }

    /** A field of the last order the server took, or null when it took none. */
    synchronized String lastOrder(String key) {
        List<Map<String, Object>> orders = db.getOrDefault("orders", new ArrayList<>());
        return orders.isEmpty() ? null : s(orders.get(orders.size() - 1).get(key));
    }

    /**
     * The plain page of the order whose id is coded in trackorderId as the app codes it (TextUtils2.appendDigitCodes:
     * a letter, then three letters for each digit): its number, status and lines; null for no such order.
     */
    synchronized String trackingPage(String code) {
        List<String> digits = List.of("jza", "mxb", "lwc", "qvd", "aue", "fzf", "dxg", "swh", "ivi", "tuj");
        StringBuilder id = new StringBuilder();
        for (int i = 1; i + 3 <= code.length(); i += 3) {
            id.append(digits.indexOf(code.substring(i, i + 3)));
        }
        Map<String, Object> o = find("orders", (int) lng(id.toString()));
        if (o == null) {
            return null;
        }
        String[] ids = split(s(o.get("lines_menuIds"))), qtys = split(s(o.get("lines_menuQtys")));
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            Map<String, Object> item = find("items", (int) lng(ids[i]));
            lines.append("<li>").append(i < qtys.length ? s(dbl(qtys[i])) : "1").append(" x ").append(item == null ? ids[i] : s(item.get("name")))
                    .append("</li>");
        }
        return "<html><body><h1>Order " + s(o.get("displayOrderId")) + "</h1><p>Status: " + s(o.get("orderStatus")) + "</p><ul>" + lines
                + "</ul></body></html>";
    }

    synchronized void updateRestaurant(int id, String key, Object value) {
        find("restaurants", id).put(key, value);
        find("restaurants", id).put("lastModified", now());
    }

    // ---- a1019: restaurant sync, banners, reports
    private Reply restaurantSync(String s, Map<String, String> p) {
        Reply r = new Reply();
        int restId = num(p, "restaurantId");
        switch (s) {
            case "s2026": {
                long since = lng(p.get("lastModifiedTimeForTechProp"));
                String changed = yn(started > since);
                for (String flag : new String[] {"hasChangesForMenuCategory", "hasChangesForMenuItem", "hasChangesForRestCal",
                        "hasChangesForMenuOption", "hasChangesForTechProp", "hasNewRestaurant", "hasChangesForCalCatAssociation",
                        "hasChangesForDelAddrConfig", "hasChangesForBanner", "hasChangesForAppConfig", "hasChangesForRestaurant",
                        "hasChanges4CorpDelAddress"}) {
                    r.put(flag, changed);
                }
                return r.put("currentServerTime", now());
            }
            case "s2001":
                for (Map<String, Object> rest : restaurants(restId)) {
                    r.put("facilityName", info.get("facilityName"));
                    r.put("r" + s(rest.get("id")), r1(rest));
                }
                return r;
            case "s2099":
                for (Map<String, Object> rest : restaurants(restId)) {
                    r.put("r" + s(rest.get("id")), rec(rest, "id name addr1 addr2 phone email lat lon zip state"));
                }
                return r;
            case "s1018":
                for (Map<String, Object> rest : restaurants(restId)) {
                    List<String> tokens = new ArrayList<>(Arrays.asList(r1(rest).split("~", -1)));
                    tokens.subList(1, 9).clear();
                    r.put("r" + s(rest.get("id")), String.join("~", tokens));
                }
                return r;
            case "s2083": {
                List<Map<String, Object>> banners = rows("banners", b -> num(b, "restaurantId") == restId && lng(b.get("end")) > now());
                if (!banners.isEmpty()) {
                    r.put("status", "Y");
                }
                banners.forEach(b -> r.put("b" + s(b.get("id")), rec(b, R10)));
                return r;
            }
            case "s2103":
                insert("reports", "personId", p.get("personId"), "restaurantId", restId, "purposeCode", p.get("purposeCode"),
                        "comments", p.get("comments"));
                return r.put("status", "Y");
            default:
                return unknown("a1019", s);
        }
    }

    private String r1(Map<String, Object> rest) {
        Map<String, Object> m = new HashMap<>(rest);
        m.put("address", rest.get("addr1") + ", " + rest.get("city") + ", " + rest.get("state") + " " + rest.get("zip"));
        m.put("now", now());
        m.putAll(serviceFlags(rest));
        if (rest == db.get("restaurants").get(0)) {
            m.put("defaultName", rest.get("name"));
            m.put("defaultCode", rest.get("id"));
        }
        return rec(m, R1_SIZE, R1);
    }

    /** The restaurant's service types as the records' dine-in, carry-out and delivery flags. */
    private static Map<String, Object> serviceFlags(Map<String, Object> rest) {
        String types = s(rest.get("serviceTypes"));
        return Map.of("dineIn", yn(types.contains("D")), "carryOut", yn(types.contains("T")), "delivery", yn(types.contains("H")));
    }

    // ---- a1020/a1021: categories, category-calendar links, items, options
    private Reply menu(String s, Map<String, String> p) {
        Reply r = new Reply();
        int restId = num(p, "restaurantId");
        switch (s) {
            case "s2002": return records(r, "c", R3, rows("categories", c -> num(c, "restaurantId") == restId));
            case "s2049": return records(r, "a", R7, rows("associations", c -> num(c, "restaurantId") == restId));
            case "s2003": {
                int cat = num(p, "categoryId");
                return records(r, "i", R4, rows("items", i -> num(i, "restaurantId") == restId && (cat == 0 || num(i, "categoryId") == cat)));
            }
            case "s2016": {
                int menuId = num(p, "menuId");
                return records(r, "o", R5, rows("options", o -> num(o, "restaurantId") == restId && (menuId == 0 || num(o, "menuId") == menuId)));
            }
            default: return unknown("menu", s);
        }
    }

    // ---- a1026: opening hours, holidays
    private Reply schedules(String s, Map<String, String> p) {
        int restId = num(p, "restaurantId");
        String type = p.getOrDefault("calenderType", "");
        List<Map<String, Object>> cals = rows("calendars", c -> num(c, "restaurantId") == restId && (type.isEmpty() || type.equals(c.get("type"))));
        Reply r = new Reply();
        for (Map<String, Object> c : cals) {
            Map<String, Object> m = new HashMap<>(c);
            m.put("startMs", timeOfDay(c.get("start"), zone(restId)));
            m.put("endMs", timeOfDay(c.get("end"), zone(restId)));
            m.put("orderEndMs", c.get("orderEnd") == null ? 0 : timeOfDay(c.get("orderEnd"), zone(restId)));
            m.put("orderStartMs", 0);
            String days = s(c.get("days"));
            for (int d = 0; d < 7; d++) {
                m.put("d" + d, String.valueOf(days.charAt(d)));
            }
            m.putIfAbsent("corpAddressId", 0);
            if (c.get("date") != null) { // a holiday: that day's hours, not a weekly time of day
                LocalDate day = LocalDate.parse(s(c.get("date")));
                m.put("startMs", day.atTime(LocalTime.parse(s(c.get("start")))).atZone(zone(restId)).toInstant().toEpochMilli());
                m.put("endMs", day.atTime(LocalTime.parse(s(c.get("end")))).atZone(zone(restId)).toInstant().toEpochMilli());
            }
            r.put("cal" + s(c.get("id")), rec(m, R6));
        }
        return r;
    }

    /**
     * HH:mm on a fixed day in the restaurant's zone, as epoch ms: the app reads the time of day in
     * the restaurant's zone (TimeUtils.getTimeZone).
     */
    private static long timeOfDay(Object hhmm, ZoneId zone) {
        return LocalDate.of(2024, 1, 1).atTime(LocalTime.parse(s(hhmm))).atZone(zone).toInstant().toEpochMilli();
    }

    /** The restaurant's time zone, in which its calendar times are given. */
    private ZoneId zone(int restId) {
        List<Map<String, Object>> rest = restaurants(restId);
        return rest.isEmpty() || rest.get(0).get("timeZone") == null ? ZoneId.systemDefault() : ZoneId.of(s(rest.get(0).get("timeZone")));
    }

    /** Open now per the OP calendars: {"Y"/"N", next opening epoch ms or ""}. */
    private String[] openStatus(int restId) {
        ZonedDateTime now = ZonedDateTime.now(zone(restId));
        long next = 0;
        for (Map<String, Object> c : rows("calendars", c -> num(c, "restaurantId") == restId && "OP".equals(c.get("type")))) {
            LocalTime start = LocalTime.parse(s(c.get("start"))), end = LocalTime.parse(s(c.get("end")));
            for (int ahead = 0; ahead < 8; ahead++) {
                ZonedDateTime day = now.plusDays(ahead);
                if (s(c.get("days")).charAt(day.getDayOfWeek().getValue() % 7) != 'Y') {
                    continue;
                }
                ZonedDateTime open = day.with(start), close = day.with(end);
                if (ahead == 0 && !now.isBefore(open) && now.isBefore(close)) {
                    return new String[] {"Y", ""};
                }
                if (open.isAfter(now)) {
                    long ms = open.toInstant().toEpochMilli();
                    next = next == 0 ? ms : Math.min(next, ms);
                    break;
                }
            }
        }
        return new String[] {"N", next == 0 ? "" : String.valueOf(next)};
    }

    // ---- a1029/a1008/a1103: delivery-charge rules, the saved address book, the delivery check
    private Reply addresses(String s, Map<String, String> p) {
        Reply r = new Reply();
        int restId = num(p, "restaurantId");
        switch (s) {
            case "s2058": return records(r, "d", R8, rows("deliveryRules", d -> num(d, "restaurantId") == restId));
            case "s2028": {
                int person = num(p, "personId");
                return records(r, "a", R9, rows("addresses", a -> num(a, "personId") == person && !"D".equals(a.get("status"))));
            }
            case "s2044": {
                int id = num(p, "deliveryAddressId");
                Map<String, Object> a = id > 0 ? find("addresses", id) : insert("addresses", "personId", p.get("customerId"));
                if (a == null) {
                    return r.note("Unknown address " + id);
                }
                String[][] fields = {{"title", "Title"}, {"instructions", "Instructions"}, {"line1", "AddressLine1"}, {"line2", "AddressLine2"},
                        {"line3", "AddressLine3"}, {"city", "City"}, {"state", "State"}, {"pin", "Pin"}, {"phone1", "Phone1"},
                        {"phone2", "Phone2"}, {"oneTimeUse", "OneTimeUse"}, {"restaurantId", "restaurantId"}, {"addressType", "addressType"},
                        {"status", "status"}};
                for (String[] f : fields) {
                    a.put(f[0], p.getOrDefault(f[1], ""));
                }
                if (s(a.get("status")).isEmpty()) {
                    a.put("status", "A");
                }
                Map<String, Object> place = place(s(a.get("line1")), s(a.get("pin")));
                Map<String, Object> rest = find("restaurants", restId);
                a.put("distance", place == null || rest == null ? 0 : (float) distance(rest, place));
                a.put("lastModified", now());
                return r.put("status", "Y").put("deliveryAddressId", a.get("id"));
            }
            case "s2041": {
                Map<String, Object> a = find("addresses", num(p, "deliveryAddressId"));
                if (a == null) {
                    return r.note("Unknown address " + p.get("deliveryAddressId"));
                }
                db.get("addresses").remove(a);
                return r.put("status", "Y");
            }
            case "s2562": {
                Map<String, Object> a = find("addresses", num(p, "deliveryAddressId"));
                String street = a != null ? s(a.get("line1")) : p.getOrDefault("street", "");
                String zip = a != null ? s(a.get("pin")) : p.getOrDefault("zipCode", "");
                return r.put("status", yn(deliverable(restId, street, zip, flt(p.get("orderSubTotal"))) != null));
            }
            default: return unknown("addresses", s);
        }
    }

    /** The delivery rule that serves this address (zip rules first, then distance), or null. */
    private Map<String, Object> deliverable(int restId, String street, String zip, double subTotal) {
        Map<String, Object> rest = find("restaurants", restId);
        Map<String, Object> place = place(street, zip);
        for (Map<String, Object> rule : rows("deliveryRules", d -> num(d, "restaurantId") == restId)) {
            boolean zipRule = dbl(rule.get("distance")) == 0;
            boolean inRange = zipRule ? zip.trim().equals(s(rule.get("zip")))
                    : place != null && rest != null && distance(rest, place) <= dbl(rule.get("distance"));
            if (inRange && subTotal >= dbl(rule.get("minOrderTotal"))
                    && (dbl(rule.get("maxOrderTotal")) == 0 || subTotal <= dbl(rule.get("maxOrderTotal")))) {
                return rule;
            }
        }
        return null;
    }

    private Map<String, Object> place(String street, String zip) {
        for (Map<String, Object> pl : db.get("places")) {
            if (!street.isEmpty() && street.trim().equalsIgnoreCase(s(pl.get("street")))
                    && (zip.isEmpty() || zip.trim().equals(s(pl.get("zip"))))) {
                return pl;
            }
        }
        return null;
    }

    /** Great-circle distance in the restaurant's unit (MI or KM). */
    private static double distance(Map<String, Object> rest, Map<String, Object> place) {
        double km = km(dbl(rest.get("lat")), dbl(rest.get("lon")), dbl(place.get("lat")), dbl(place.get("lng")));
        return "KM".equalsIgnoreCase(s(rest.get("distanceUnit"))) ? km : km / 1.609344;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h));
    }

    // ---- a1022: orders
    private Reply orders(String s, Map<String, String> p) {
        Reply r = new Reply();
        Map<String, Object> order = find("orders", num(p, "orderId"));
        switch (s) {
            case "s003": return placeOrder(r, p);
            case "s2038": {
                if (order == null) {
                    return r.note("Unknown order " + p.get("orderId"));
                }
                boolean byCard = "Y".equals(p.get("payByCard"));
                if (byCard) {
                    pay(order, r, true);
                } else {
                    r.put("status", "Y");
                }
                if (!byCard || "D".equals(order.get("paymentStatus"))) {
                    order.put("orderStatus", "OP");
                    order.put("deliveryStatus", "DOR");
                }
                return r.put("loyaltyPointEarned", order.get("pointsEarned"));
            }
            case "s2012": {
                int restId = num(p, "restaurantId"), cust = num(p, "customerId");
                for (Map<String, Object> o : rows("orders", o -> num(o, "restaurantId") == restId && num(o, "customerId") == cust)) {
                    r.put("o" + s(o.get("id")), s(o.get("id")) + "~" + s(o.get("orderStatus")));
                }
                return r;
            }
            case "s2021": {
                int restId = num(p, "restaurantId"), cust = num(p, "customerId");
                boolean all = "Y".equals(p.get("isFromMasterSearch"));
                List<String> known = Arrays.asList(p.getOrDefault("orderIds", "").split("~"));
                return records(r, "o", R11, rows("orders", o -> num(o, "customerId") == cust && cust > 0
                        && (all || num(o, "restaurantId") == restId) && !known.contains(s(o.get("id")))));
            }
            case "s2036":
                if (order == null) {
                    return r.note("Unknown order " + p.get("orderId"));
                }
                order.put("favouriteOrder", p.getOrDefault("favouriteOrder", ""));
                order.put("favouriteOrderTag", p.getOrDefault("favouriteOrderTag", ""));
                return r.put("status", "Y");
            case "s2018": {
                int restId = num(p, "restaurantId");
                Map<String, Object> fr = first("fundRaisers", f -> num(f, "restaurantId") == restId
                        && s(f.get("code")).equalsIgnoreCase(p.getOrDefault("frCode", "").trim()));
                return fr == null ? r.put("status", "N") : r.put("status", "Y").put("frTitle", fr.get("title"));
            }
            case "s2557":
                return order == null ? r.put("status", "N") : r.put("status", "Y").put("orderStatus", order.get("orderStatus"));
            case "s2042":
                if (order == null) {
                    return r.note("Unknown order " + p.get("orderId"));
                }
                order.put("paymentStatus", "D");
                return r.put("status", "Y");
            case "s2022": {
                if (order == null) {
                    return r.note("Unknown order " + p.get("orderId"));
                }
                for (String key : new String[] {"menuIds", "menuQtys", "prices", "priceLabels", "menuOptions", "orderNotes"}) {
                    r.put(key, order.get("lines_" + key));
                }
                return r;
            }
            default: return unknown("a1022", s);
        }
    }

    private Reply placeOrder(Reply r, Map<String, String> p) {
        int restId = num(p, "restaurantId");
        Map<String, Object> rest = find("restaurants", restId);
        if (rest == null) {
            return r.put("result", "N").put("validationMsg", "Unknown restaurant " + restId);
        }
        String[] ids = split(p.get("menuIds")), qtys = split(p.get("menuQtys")), labels = split(p.get("priceLabels")),
                options = split(p.get("orderDetailOptions"));
        if (ids.length == 0) {
            return r.put("result", "N").put("validationMsg", "The order has no items");
        }
        // the subtotal from the menu's prices (by price label) and the chosen options' prices
        double subTotal = 0;
        for (int i = 0; i < ids.length; i++) {
            Map<String, Object> item = find("items", (int) lng(ids[i]));
            if (item == null || num(item, "restaurantId") != restId) {
                return r.put("result", "N").put("validationMsg", "Item " + ids[i] + " is not on the menu");
            }
            double qty = i < qtys.length ? dbl(qtys[i]) : 1;
            if (qty > dbl(item.get("maxQty")) && dbl(item.get("maxQty")) > 0) {
                return r.put("result", "N").put("maxQtyPerDayLimitMsg", "At most " + s(item.get("maxQty")) + " of " + s(item.get("name")));
            }
            String label = i < labels.length ? labels[i] : "null";
            double price = dbl(item.get("price1"));
            for (int n = 2; n <= 3; n++) {
                Map<String, Object> cat = find("categories", num(item, "categoryId"));
                if (cat != null && label.equals(s(cat.get("priceLabel" + n))) && item.get("price" + n) != null) {
                    price = dbl(item.get("price" + n));
                }
            }
            if (i < options.length && !options[i].equals("null")) {
                for (String opt : options[i].split("#")) {
                    String[] f = opt.split("_");
                    price += f.length > 2 ? dbl(f[f.length - 1]) : 0;
                }
            }
            subTotal += price * qty;
        }
        if (subTotal < dbl(rest.get("minOrder"))) {
            return r.put("result", "N").put("validationMsg", "The minimum order is " + s(rest.get("minOrder")));
        }
        int cust = num(p, "customerId");
        if (cust <= 0 && !p.getOrDefault("guestUserPhone", "").isEmpty()) {
            cust = num(person(p.get("guestUserPhone"), p.get("guestUserName"), p.get("guestUserEmailId")), "id");
        }
        // the coupon's discount, worked out from its rule
        double delivery = flt(p.get("deliveryCharges")), discount = 0;
        int couponId = num(p, "appliedCouponId");
        if (couponId > 0) {
            Map<String, Object> coupon = find("coupons", couponId);
            String why = couponProblem(coupon, cust, restId, now());
            if (why == null && subTotal < dbl(coupon.get("minOrder"))) {
                why = "This coupon needs an order of at least " + s(coupon.get("minOrder"));
            }
            if (why != null) {
                return r.put("result", "N").put("validationMsg", why);
            }
            discount = discount(coupon, subTotal, delivery, ids);
        }
        Map<String, Object> loyalty = loyaltyRule(restId);
        int consumed = num(p, "loyaltyPointConsumed");
        double credit = flt(p.get("creditApplied")), points = consumed * dbl(loyalty.get("amountForPoint"));
        // priced as the app does (OrderService.updateCartPrice, PaymentDetails.getBalanceDue): tax on the items and
        // delivery charges, less the discounts only when the restaurant's pre-discount-tax setting is "N"
        double charges = subTotal + delivery + flt(p.get("underValueDeliveryCharge"));
        double tax = Math.round(("N".equals(rest.get("preDiscountTax")) ? charges - discount - points : charges) * dbl(rest.get("taxRate"))) / 100.0;
        double total = charges - discount + tax + flt(p.get("tipAmt")) + flt(p.get("serviceCharge")) + flt(p.get("cardConvFees"))
                - flt(p.get("adhocDiscount")) - points - credit;
        Map<String, Object> o = insert("orders", "restaurantId", restId, "customerId", cust, "appliedCouponId", couponId,
                "orderStatus", "OP", "orderDate", lng(p.get("orderDate")), "totalAmt", (float) total, "subTotal", (float) subTotal,
                "tipAmt", flt(p.get("tipAmt")), "taxAmt", (float) tax, "discountAmt", (float) discount, "expDelivery", lng(p.get("expDelivery")),
                "orderType", p.get("orderType"), "frCode", p.get("frCode"), "frComments", p.get("frComments"),
                "deliveryType", p.get("deliveryType"), "deliveryAddressId", num(p, "deliveryAddressId"), "deliveryCharges", (float) delivery,
                "loyaltyAmount", (float) (consumed * dbl(loyalty.get("amountForPoint"))), "favouriteOrder", p.getOrDefault("favouriteOrder", "N"),
                "favouriteOrderTag", p.getOrDefault("favouriteOrderTag", ""), "paymentKind", "P", "paymentStatus", "N", "paymentComment", "",
                "paymentTransId", "", "refundTransId", "", "cardConvFees", flt(p.get("cardConvFees")), "serviceRate", 0, "delayTime", 0,
                "tipInCash", p.getOrDefault("tipInCash", "N"), "adhocDiscount", flt(p.get("adhocDiscount")),
                "serviceCharge", flt(p.get("serviceCharge")), "delDistance", flt(p.get("delDistance")),
                "deliveryStatus", p.getOrDefault("orderDelStatus", "DOR"), "comments", p.get("comments"),
                "lines_menuIds", p.get("menuIds"), "lines_menuQtys", p.get("menuQtys"), "lines_prices", p.get("prices"),
                "lines_priceLabels", p.get("priceLabels"), "lines_menuOptions", p.get("orderDetailOptions"), "lines_orderNotes", p.get("orderNotes"),
                "giftEmailId", p.get("giftEmailId"), "giftMobile", p.get("giftMobile"), "giftMessage", p.get("giftMessage"));
        o.put("displayOrderId", count("orders", x -> num(x, "restaurantId") == restId));
        o.put("orderId", o.get("id"));
        if (!p.getOrDefault("token", "").isEmpty() || !p.getOrDefault("cardNumber", "").isEmpty() || "Y".equals(p.get("androidPayPayment"))) {
            pay(o, r, false);
            if (!"D".equals(o.get("paymentStatus"))) {
                o.put("orderStatus", "NP");
            }
        }
        if (couponId > 0) {
            insert("couponUses", "couponId", couponId, "customerId", cust, "orderId", o.get("id"));
        }
        if (credit > 0) {
            useCredits(cust, restId, credit, o);
        }
        int earned = (int) Math.floor(subTotal * dbl(loyalty.get("pointsPerAmount")));
        o.put("pointsEarned", earned);
        points(cust, restId, (int) o.get("id"), earned, "Earned on order " + s(o.get("displayOrderId")));
        if (consumed > 0) {
            points(cust, restId, (int) o.get("id"), -consumed, "Redeemed on order " + s(o.get("displayOrderId")));
        }
        return r.put("result", "Y").put("validationMsg", "").put("orderId", o.get("id")).put("displayOrderId", o.get("displayOrderId"))
                .put("customerId", cust).put("paymentStatus", o.get("paymentStatus")).put("paymentComment", o.get("paymentComment"))
                .put("paymentTransId", o.get("paymentTransId")).put("loyaltyPointEarned", earned);
    }

    /** A card payment at the stand-in gateway: declined unless a test approved card payments. */
    private void pay(Map<String, Object> target, Reply r, boolean statusKey) {
        boolean paid = RestoServer.cardApproved();
        target.put("paymentStatus", paid ? "D" : "E");
        target.put("paymentComment", paid ? "Approved" : "Card declined");
        target.put("paymentTransId", paid ? "TX" + (100000 + random.nextInt(900000)) : "");
        r.put("paymentStatus", target.get("paymentStatus")).put("paymentComment", target.get("paymentComment"))
                .put("paymentTransId", target.get("paymentTransId"));
        if (statusKey) {
            r.put("status", yn(paid));
        }
    }

    // ---- a1023 (and a1022/s2214, s2215): coupons
    private Reply coupons(String s, Map<String, String> p) {
        Reply r = new Reply();
        int restId = num(p, "restaurantId"), cust = num(p, "customerId");
        long time = p.containsKey("currTime") ? lng(p.get("currTime")) : p.containsKey("validateTime") ? lng(p.get("validateTime")) : now();
        Map<String, Object> byCode = first("coupons", c -> s(c.get("code")).equalsIgnoreCase(p.getOrDefault("couponCode", "").trim()));
        switch (s) {
            case "s2045": {
                boolean valid = couponProblem(byCode, cust, restId, time) == null;
                // a signed-in customer's code is kept, so that their coupon list shows it
                if (valid && cust > 0) {
                    insert("addedCoupons", "couponId", byCode.get("id"), "customerId", cust);
                }
                return r.put("status", yn(valid));
            }
            case "s2107":
                if (couponProblem(byCode, cust, restId, time) != null) {
                    return r.put("status", "N");
                }
                return r.put("status", "Y").put("coupon", rec(byCode, R12));
            case "s2048":
                return r.put("status", yn(first("coupons", c -> c.get("type").equals(p.get("couponType"))
                        && couponProblem(c, cust, restId, time) == null) != null));
            case "s2023": {
                Map<String, Object> c = find("coupons", num(p, "couponId"));
                if (couponProblem(c, cust, -1, time) != null) {
                    return r.put("status", "N");
                }
                return r.put("status", "Y").put("appliedCoupon", rec(c, R12));
            }
            case "s2090": {
                int customer = personId(p);
                // personal ("PM") coupons are offered after an order (s2214), not listed
                return records(r, "c", R12, rows("coupons", c -> !"PM".equals(c.get("type"))
                        && couponProblem(c, customer, num(c, "restaurantId"), time) == null));
            }
            case "s1048": case "s1050": {
                List<String> wanted = Arrays.asList(p.getOrDefault("couponIds", "").split(","));
                // personal ("PM") coupons only when asked for (showPublicMediaCoupon: the order placed screen)
                // or added by this customer's code
                return records(r, "c", R12, rows("coupons", c -> couponProblem(c, cust, restId, time) == null
                        && (!"PM".equals(c.get("type")) || "Y".equals(p.get("showPublicMediaCoupon"))
                            || count("addedCoupons", a -> num(a, "couponId") == num(c, "id") && num(a, "customerId") == cust && cust > 0) > 0)
                        && (s.equals("s1050") || wanted.contains(s(c.get("id"))))));
            }
            case "s2065": {
                Map<String, Object> c = first("coupons", x -> couponProblem(x, cust, restId, time) == null);
                return c == null ? r.put("status", "N") : r.put("status", "Y").put("couponData", rec(c, R12));
            }
            case "s2214": {
                Map<String, Object> person = first("persons", x -> digits(s(x.get("phoneNo"))).equals(digits(p.get("phoneNo"))));
                int customer = person == null ? 0 : num(person, "id");
                // the ids come and go "~"-joined (OrderPlacedActivity)
                return r.put("availableCouponIds", Arrays.stream(p.getOrDefault("couponIds", "").split("~"))
                        .filter(id -> couponProblem(find("coupons", (int) lng(id.trim())), customer, -1, now()) == null)
                        .collect(Collectors.joining("~")));
            }
            case "s2215": {
                Map<String, Object> c = find("coupons", num(p, "couponId"));
                if (c == null || !p.getOrDefault("emailId", "").contains("@")) {
                    return r.put("status", "N");
                }
                insert("mails", "to", p.get("emailId"), "couponId", c.get("id"));
                return r.put("status", "Y");
            }
            default: return unknown("coupons", s);
        }
    }

    /** Why this coupon can't be used now by this customer at this restaurant (-1: any), or null. */
    private String couponProblem(Map<String, Object> c, int cust, int restId, long time) {
        if (c == null) {
            return "Invalid coupon code";
        }
        if (restId >= 0 && num(c, "restaurantId") != restId) {
            return "This coupon is not valid at this restaurant";
        }
        if (time < lng(c.get("validFrom")) || time > lng(c.get("validTo"))) {
            return "This coupon has expired";
        }
        int used = count("couponUses", u -> num(u, "couponId") == num(c, "id") && num(u, "customerId") == cust && cust > 0);
        if (num(c, "usageCount") > 0 && used >= num(c, "usageCount")) {
            return "This coupon has already been used";
        }
        return null;
    }

    /** The discount by the coupon's rule: percent (capped) or amount off, free delivery, buy-get. */
    private double discount(Map<String, Object> c, double subTotal, double delivery, String[] menuIds) {
        String type = s(c.get("type"));
        if (type.equals("FD")) {
            return delivery;
        }
        if (type.equals("BG")) {
            List<String> ids = Arrays.asList(menuIds);
            return ids.contains(s(c.get("buyItemId"))) && ids.contains(s(c.get("freeItemId"))) ? dbl(c.get("freePrice")) : 0;
        }
        double off = "P".equals(c.get("valueType")) ? subTotal * dbl(c.get("value")) / 100 : dbl(c.get("value"));
        if (dbl(c.get("maxDiscount")) > 0) {
            off = Math.min(off, dbl(c.get("maxDiscount")));
        }
        return Math.round(Math.min(off, subTotal) * 100) / 100.0;
    }

    // ---- a1043: store credits and gift-card credits
    private Reply credits(String s, Map<String, String> p) {
        Reply r = new Reply();
        int person = personId(p), restId = num(p, "restaurantId");
        switch (s) {
            case "s2152": {
                String code = p.getOrDefault("uniqueCode", "").trim();
                Map<String, Object> gc = first("giftCards", g -> s(g.get("code")).equalsIgnoreCase(code));
                if (gc != null) {
                    // a gift card's own history: its first load and recharges (added), what was paid with it (paid)
                    List<Map<String, Object>> loads = new ArrayList<>(rows("giftCardLoads", x -> s(x.get("code")).equals(gc.get("code"))));
                    Map<String, Object> sale = new HashMap<>(gc);
                    sale.put("amount", dbl(gc.get("amount")) - loads.stream().mapToDouble(x -> dbl(x.get("amount"))).sum());
                    loads.add(0, sale);
                    return r.put("availableCredit", (float) (dbl(gc.get("amount")) - dbl(gc.get("used"))))
                            .put("allCredits", loads.stream().map(c -> rec(c, R13A)).collect(Collectors.joining("##")))
                            .put("allDebits", rows("debits", d -> s(d.get("code")).equals(gc.get("code"))).stream().map(d -> rec(d, R13B))
                                    .collect(Collectors.joining("##")));
                }
                Map<String, Object> source = first("creditCodes", c -> s(c.get("code")).equalsIgnoreCase(code));
                if (source == null) {
                    return r.note("Invalid credit code " + code);
                }
                if (first("credits", c -> num(c, "personId") == person && s(c.get("code")).equalsIgnoreCase(code)) == null) {
                    insert("credits", "personId", person, "kind", 1, "amount", source.get("amount"), "title", source.get("title"), "time", now(),
                            "due", 0, "expiry", source.get("expiry"), "code", source.get("code"), "restaurantId", source.get("restaurantId"),
                            "used", 0, "memo", "");
                }
                List<Map<String, Object>> mine = rows("credits", c -> num(c, "personId") == person);
                return r.put("availableCredit", (float) balance(mine))
                        .put("allCredits", mine.stream().map(c -> rec(c, R13A)).collect(Collectors.joining("##")))
                        .put("allDebits", rows("debits", d -> num(d, "personId") == person).stream().map(d -> rec(d, R13B))
                                .collect(Collectors.joining("##")));
            }
            case "s2147": {
                String code = p.getOrDefault("gcCode", "").trim();
                Map<String, Object> card = first("giftCards", g -> s(g.get("code")).equalsIgnoreCase(code));
                if (card == null && !code.isEmpty()) {
                    return r.note("Invalid gift card");
                }
                String error = null;
                if (card != null && "Y".equals(p.get("attachGiftCard"))) {
                    Map<String, Object> owner = first("credits", c -> s(c.get("code")).equals(card.get("code")));
                    if (owner != null && num(owner, "personId") != person) {
                        error = "This gift card is linked to another account";
                    } else if (owner == null) {
                        insert("credits", "personId", person, "kind", 2, "amount", card.get("amount"), "title",
                                card.get("title"), "time", now(), "due", 0, "expiry", card.get("expiry"), "code", card.get("code"),
                                "restaurantId", card.get("restaurantId"), "used", lng(card.get("used")), "memo", "GC");
                    }
                }
                // what can pay here (the credit step of the payment form): the person's credits for this
                // restaurant or any (-1), their linked gift cards, and the card just entered
                List<Map<String, Object>> cards = rows("credits", c -> num(c, "personId") == person
                        && (num(c, "restaurantId") == restId || num(c, "restaurantId") == -1));
                if (card != null && cards.stream().noneMatch(c -> s(c.get("code")).equals(card.get("code")))) {
                    Map<String, Object> entered = new HashMap<>(card);
                    entered.put("kind", 2);
                    entered.put("memo", "GC");
                    entered.put("used", lng(card.get("used")));
                    cards.add(entered);
                }
                cards.forEach(c -> r.put("gc" + s(c.get("id")), rec(c, R13A)));
                return r.put("availableCredit", (float) balance(cards)).put("attachGiftCard", yn(error == null))
                        .put("attachGiftCardError", error == null ? "" : error);
            }
            case "s2151":
                for (Map<String, Object> c : rows("credits", c -> num(c, "personId") == person)) {
                    String key = s(c.get("restaurantId"));
                    String old = r.row().get(key);
                    r.put(key, (old == null ? "" : old + "##") + rec(c, R13A));
                }
                return r;
            default: return unknown("a1043", s);
        }
    }

    private static double balance(List<Map<String, Object>> credits) {
        return credits.stream().mapToDouble(c -> dbl(c.get("amount")) - dbl(c.get("used"))).sum();
    }

    private void useCredits(int person, int restId, double amount, Map<String, Object> order) {
        for (Map<String, Object> c : rows("credits", c -> num(c, "personId") == person && num(c, "restaurantId") == restId)) {
            double take = Math.min(amount, dbl(c.get("amount")) - dbl(c.get("used")));
            if (take > 0) {
                c.put("used", dbl(c.get("used")) + take);
                insert("debits", "personId", person, "creditId", c.get("id"), "orderId", order.get("id"), "amount", (float) take,
                        "note", "", "time", now(), "kind", 1, "label", "Order " + s(order.get("displayOrderId")));
                amount -= take;
            }
        }
    }

    // ---- a1052: feedback
    private Reply feedback(String s, Map<String, String> p) {
        Reply r = new Reply();
        int restId = num(p, "restaurantId");
        switch (s) {
            case "s2387": {
                List<Map<String, Object>> all = rows("feedback", f -> num(f, "restaurantId") == restId && num(f, "rating") > 0);
                for (int star = 1; star <= 5; star++) {
                    int n = star;
                    r.put(String.valueOf(star), count("feedback", f -> all.contains(f) && num(f, "rating") == n));
                }
                return r.put("totalRatingCount", all.size());
            }
            case "s2388": {
                // pages count from 0; a personId other than 0 asks for that person's reviews only
                int rating = num(p, "ratingNo"), page = Math.max(0, num(p, "pageNo")), size = Math.max(1, num(p, "pageSize"));
                int person = num(p, "personId");
                List<Map<String, Object>> all = rows("feedback", f -> num(f, "restaurantId") == restId && (rating == 0 || num(f, "rating") == rating)
                        && (person == 0 || num(f, "personId") == person));
                all.sort((x, y) -> Long.compare(lng(y.get("created")), lng(x.get("created"))));
                r.put("status", "Y");
                return records(r, "f", R14, all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size)));
            }
            case "s2084": {
                Map<String, Object> f = insert("feedback", "name", p.get("fullName"), "email", p.get("emailId"), "type", p.get("feedbackType"),
                        "fbStatus", "A", "feedback", p.get("feedback"), "created", lng(p.get("createdTime")) > 0 ? lng(p.get("createdTime")) : now(),
                        "lastModified", now(), "linkId", num(p, "linkId"), "contactNo", p.get("contactNo"), "reply", "",
                        "rating", num(p, "rating"), "replies", 0, "personId", personId(p), "orderId", 0, "restaurantId", restId);
                return r.put("status", "Y").put("feedbackId", f.get("id"));
            }
            case "s2085": {
                int person = personId(p);
                long since = lng(p.get("lastModifiedTime"));
                r.put("status", "Y");
                return records(r, "f", R14, rows("feedback", f -> num(f, "personId") == person && num(f, "restaurantId") == restId
                        && lng(f.get("lastModified")) > since));
            }
            case "s2391": {
                Map<String, Object> f = find("feedback", num(p, "feedbackId"));
                if (f == null) {
                    return r.note("Unknown feedback " + p.get("feedbackId"));
                }
                f.put("feedback", p.getOrDefault("feedback", ""));
                f.put("rating", num(p, "rating"));
                f.put("lastModified", now());
                return r.put("status", "Y").put("f" + s(f.get("id")), rec(f, R14));
            }
            default: return unknown("a1052", s);
        }
    }

    // ---- a1059: gift cards
    private Reply giftCards(String s, Map<String, String> p) {
        Reply r = new Reply();
        int restId = num(p, "restaurantId");
        Map<String, Object> card = first("giftCards", g -> s(g.get("code")).equalsIgnoreCase(
                p.getOrDefault("gcCode", p.getOrDefault("uniqeCode", "")).trim()));
        switch (s) {
            case "s2159": return records(r, "o", R16A, rows("giftCardItems", g -> restId == 0 || num(g, "restaurantId") == restId));
            case "s2156": {
                if (card == null) {
                    return r.put("status", "N");
                }
                Map<String, Object> credit = first("credits", c -> s(c.get("code")).equals(card.get("code")));
                double left = credit != null ? dbl(credit.get("amount")) - dbl(credit.get("used")) : dbl(card.get("amount")) - dbl(card.get("used"));
                return r.put("status", "Y").put("availableCredit", (float) left).put("isGcAttached", yn(credit != null))
                        .put("gcRestId", card.get("restaurantId"));
            }
            case "s2161": {
                List<String> wanted = Arrays.asList(p.getOrDefault("restaurantIds", "").split(","));
                for (Map<String, Object> rest : rows("restaurants", x -> wanted.contains(s(x.get("id"))) || wanted.equals(List.of("")))) {
                    List<Map<String, Object>> items = rows("giftCardItems", g -> num(g, "restaurantId") == num(rest, "id"));
                    Map<String, Object> m = new HashMap<>(rest);
                    m.put("restaurantId", rest.get("id"));
                    m.put("itemIds", items.stream().map(g -> s(g.get("id"))).collect(Collectors.joining("##")));
                    m.put("count", items.size());
                    m.put("minAmount", items.stream().mapToDouble(g -> dbl(g.get("amount"))).min().orElse(0));
                    m.put("maxAmount", items.stream().mapToDouble(g -> dbl(g.get("amount"))).max().orElse(0));
                    r.put("r" + s(rest.get("id")), rec(m, R16B));
                }
                return r;
            }
            case "s2160": {
                boolean valid = card != null && (restId <= 0 || num(card, "restaurantId") == restId);
                // linked to the person: the card's credit in the person's account
                if (valid && first("credits", c -> s(c.get("code")).equals(card.get("code"))) == null) {
                    insert("credits", "personId", personId(p), "kind", 2, "amount", card.get("amount"), "title", card.get("title"), "time", now(),
                            "due", 0, "expiry", card.get("expiry"), "code", card.get("code"), "restaurantId", card.get("restaurantId"),
                            "used", dbl(card.get("used")), "memo", "GC");
                }
                return r.put("status", yn(valid));
            }
            case "s2383": return r.put("giftCardId", nextId("giftCardReservations"));
            case "s2162": {
                Map<String, Object> sale = insert("sales", "kind", "GC", "totalAmt", flt(p.get("totalAmt")));
                pay(sale, r, true);
                List<String> codes = new ArrayList<>();
                if ("D".equals(sale.get("paymentStatus"))) {
                    String[] to = p.getOrDefault("toEmailIds", "").split(",");
                    for (int i = 0; i < Math.max(1, to.length); i++) {
                        Map<String, Object> g = insert("giftCards", "restaurantId", restId, "amount", flt(p.get("totalAmt")) / Math.max(1, to.length),
                                "title", "Gift card from " + p.getOrDefault("buyerName", ""), "expiry", now() + 365L * 86400000L, "used", 0);
                        g.put("code", "GC-" + g.get("id"));
                        codes.add(s(g.get("code")));
                    }
                }
                return r.put("paymentTransactionId", sale.get("paymentTransId")).put("giftCardNos", String.join(",", codes))
                        .put("buyerEmail", p.get("buyerEmail")).put("toEmailIds", p.get("toEmailIds")).put("failedEmails", "");
            }
            case "s2158": {
                if (card == null) {
                    return r.note("Invalid gift card");
                }
                Map<String, Object> sale = insert("sales", "kind", "GCR", "totalAmt", flt(p.get("saleAmt")));
                pay(sale, r, true);
                // a recharge option loads its amount (it sells for its sale amount); a typed amount loads itself
                Map<String, Object> option = find("giftCardItems", num(p, "gcRechargeOptId"));
                double load = option != null ? dbl(option.get("amount")) : flt(p.get("rechargeAmt"));
                if ("D".equals(sale.get("paymentStatus"))) {
                    card.put("amount", dbl(card.get("amount")) + load);
                    insert("giftCardLoads", "code", card.get("code"), "kind", 2, "amount", load, "title", "Recharge",
                            "time", now(), "expiry", card.get("expiry"), "restaurantId", card.get("restaurantId"), "used", 0);
                    Map<String, Object> credit = first("credits", c -> s(c.get("code")).equals(card.get("code")));
                    if (credit != null) {
                        credit.put("amount", dbl(credit.get("amount")) + load);
                    }
                }
                return r.put("availableCredit", (float) (dbl(card.get("amount")) - dbl(card.get("used"))));
            }
            default: return unknown("a1059", s);
        }
    }

    // ---- a1030: loyalty points
    private Reply loyalty(String s, Map<String, String> p) {
        Reply r = new Reply();
        int restId = num(p, "restaurantId"), cust = s.equals("s2091") ? personId(p) : num(p, "customerId");
        Map<String, Object> rule = loyaltyRule(restId);
        int available = sumPoints(cust, restId);
        switch (s) {
            case "s2091":
                // restaurants where this person has points: restaurant id~available~expiring in 30 days~name~min redeem
                for (Map<String, Object> rest : db.get("restaurants")) {
                    int id = num(rest, "id");
                    if (count("points", x -> num(x, "personId") == cust && num(x, "restaurantId") == id) > 0) {
                        r.put("l" + id, id + "~" + sumPoints(cust, id) + "~0~" + s(rest.get("name")) + "~"
                                + s(loyaltyRule(id).get("minRedeemPoint")));
                    }
                }
                return r;
            case "s2039":
                return r.put("availablePoints", available).put("pointExpiredIn30Days", 0).put("LPFormulaDescription", rule.get("description"))
                        .put("MinRedeemPoint", rule.get("minRedeemPoint")).put("amountForPoint", rule.get("amountForPoint"))
                        .put("maxRedeemAmount", rule.get("maxRedeemAmount"));
            case "s2199": {
                Map<String, Object> person = first("persons", x -> digits(s(x.get("phoneNo"))).equals(digits(p.get("mobile"))));
                // the available points at this restaurant of the customer with this mobile number
                return r.put("result", person == null ? 0 : sumPoints(num(person, "id"), restId));
            }
            case "s2545": {
                List<Map<String, Object>> list = rows("points", x -> num(x, "personId") == cust && num(x, "restaurantId") == restId);
                if (!list.isEmpty()) {
                    r.put("history", list.stream().map(x -> rec(x, R17)).collect(Collectors.joining("##")));
                }
                return r;
            }
            case "s2037": {
                double perPoint = dbl(rule.get("amountForPoint")), total = flt(p.get("orderTotal"));
                int usable = (int) Math.min(available, Math.floor(Math.min(total, dbl(rule.get("maxRedeemAmount"))) / perPoint + 1e-9));
                boolean ok = available >= num(rule, "minRedeemPoint") && usable > 0;
                return r.put("errorMessage", ok ? "" : "You need at least " + s(rule.get("minRedeemPoint")) + " points to redeem")
                        .put("successMessage", ok ? usable + " points redeemed" : "").put("redemablePoints", ok ? usable : 0)
                        .put("redemableDiscount", ok ? (float) (usable * perPoint) : 0).put("availablePoints", available)
                        .put("MinRedeemPoint", rule.get("minRedeemPoint")).put("amountForPoint", rule.get("amountForPoint"))
                        .put("noOfPoint", ok ? usable : 0).put("maxRedeemAmount", rule.get("maxRedeemAmount"))
                        .put("LPFormulaDescription", rule.get("description"));
            }
            default: return unknown("a1030", s);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> loyaltyRule(int restId) {
        Map<String, Object> rest = find("restaurants", restId);
        return rest == null || rest.get("loyalty") == null ? new HashMap<>() : (Map<String, Object>) rest.get("loyalty");
    }

    private int sumPoints(int person, int restId) {
        return rows("points", x -> num(x, "personId") == person && num(x, "restaurantId") == restId).stream().mapToInt(x -> num(x, "points")).sum();
    }

    private void points(int person, int restId, int orderId, int points, String label) {
        if (person > 0 && points != 0) {
            Map<String, Object> rest = find("restaurants", restId), order = find("orders", orderId);
            // history record as the app reads it: displayOrderId, amount, kindCode E (earned) / R (redeemed), time
            insert("points", "personId", person, "restaurantId", restId, "orderId", orderId, "points", points, "kind", points > 0 ? 1 : 2,
                    "label", label, "expiry", now() + 365L * 86400000L, "note", "", "restaurantName", rest.get("name"),
                    "balance", sumPoints(person, restId) + points, "total", 0, "memo", "",
                    "displayOrderId", order == null ? 0 : order.get("displayOrderId"), "amount", Math.abs(points),
                    "kindCode", points > 0 ? "E" : "R", "time", now());
        }
    }

    // ---- a1024: order comments
    private Reply comments(String s, Map<String, String> p) {
        Reply r = new Reply();
        Map<String, Object> c = find("comments", num(p, "commentId"));
        switch (s) {
            case "s005": return r.put("status", yn(c == null));
            case "s2013":
                if (c == null) {
                    return r.note("Unknown comment " + p.get("commentId"));
                }
                c.put("comment", p.getOrDefault("comment", ""));
                return r.put("status", "Y");
            case "s2014": {
                int orderId = num(p, "orderId");
                return records(r, "c", R15, rows("comments", x -> num(x, "orderId") == orderId));
            }
            case "s1065": return c == null ? r.put("status", "N") : r.put("status", "Y").put("commentData", rec(c, R15));
            case "s1058": {
                if (find("orders", num(p, "orderId")) == null) {
                    return r.note("Unknown order " + p.get("orderId"));
                }
                Map<String, Object> added = insert("comments", "orderId", num(p, "orderId"), "comment", p.getOrDefault("comment", ""),
                        "created", lng(p.get("createTime")) > 0 ? lng(p.get("createTime")) : now(), "from", "C");
                return r.put("status", "Y").put("orderCommentId", added.get("id"));
            }
            default: return unknown("a1024", s);
        }
    }

    // ---- a1047: the organization's restaurant list, open status, payment settings
    private Reply restaurantList(String s, Map<String, String> p) {
        Reply r = new Reply();
        switch (s) {
            case "s2026":
                return r.put("currentServerTime", now()).put("hasChanges4Rest4MasterApp", yn(lng(p.get("lastCyncTime")) < started));
            case "s2001": {
                int restId = num(p, "restaurantId");
                String filter = p.getOrDefault("filter", "");
                for (Map<String, Object> rest : restaurants(restId)) {
                    if (!filter.isEmpty() && !filter.equals("null") && !s(rest.get("cuisine")).toLowerCase().contains(filter.toLowerCase())) {
                        continue;
                    }
                    String[] open = openStatus(num(rest, "id"));
                    Map<String, Object> m = new HashMap<>(rest);
                    m.putAll(serviceFlags(rest));
                    m.putAll(Map.of("deploymentId", rest.get("id"), "serverUrl", "", "restUserId", 0, "filters", s(rest.get("cuisine")),
                            "openStatus", open[0], "nextOpenTime", open[1], "creditFeature", "Y"));
                    m.putAll(Map.of("zoneDistance", num(rest, "deliveryRadius"), "featureRating", "Y", "commonUserId", 0, "catering", "N"));
                    r.put("r" + s(rest.get("id")), rec(m, R2));
                }
                return r;
            }
            case "s2142":
                for (Map<String, Object> rest : db.get("restaurants")) {
                    String[] open = openStatus(num(rest, "id"));
                    r.put("r" + s(rest.get("id")), s(rest.get("id")) + "~" + open[0] + "~" + (open[1].isEmpty() ? "0" : open[1]));
                }
                return r;
            case "s2163": {
                Map<String, Object> rest = find("restaurants", num(p, "restaurantId"));
                if (rest == null) {
                    return r.put("status", "N");
                }
                return r.put("status", "Y").put("publicKey", rest.get("publicKey")).put("paymentProcessor", rest.get("paymentProcessor"));
            }
            default: return unknown("a1047", s);
        }
    }

    // ---- a1076: vouchers
    private Reply vouchers(String s, Map<String, String> p) {
        Reply r = new Reply();
        switch (s) {
            case "s2223": {
                List<String> wanted = Arrays.asList(p.getOrDefault("restaurantIds", "").split(","));
                return records(r, "v", R18, rows("vouchers", v -> wanted.equals(List.of("")) || wanted.contains(s(v.get("restaurantId")))));
            }
            case "s2382": return r.put("voucherId", nextId("voucherReservations"));
            case "s2225": {
                List<Map<String, Object>> chosen = new ArrayList<>();
                for (String id : p.getOrDefault("voucherId", "").split(",")) {
                    Map<String, Object> v = find("vouchers", (int) lng(id.trim()));
                    if (v == null) {
                        return r.note("Unknown voucher " + id);
                    }
                    chosen.add(v);
                }
                Map<String, Object> sale = insert("sales", "kind", "V", "totalAmt", flt(p.get("totalAmt")), "buyer", p.get("buyerEmail"));
                pay(sale, r, true);
                List<String> codes = new ArrayList<>();
                if ("D".equals(sale.get("paymentStatus"))) {
                    for (Map<String, Object> v : chosen) {
                        v.put("qty", num(v, "qty") - 1);
                        codes.add(s(v.get("code")) + "-" + sale.get("id"));
                    }
                }
                return r.put("paymentTransactionId", sale.get("paymentTransId")).put("voucherNos", String.join(",", codes))
                        .put("restName", chosen.isEmpty() ? "" : find("restaurants", num(chosen.get(0), "restaurantId")).get("name"))
                        .put("buyerEmail", p.get("buyerEmail"));
            }
            default: return unknown("a1076", s);
        }
    }

    // ---- a1001: user accounts (ids and keys in SERVICE_IDS.md)
    private Reply users(String s, Map<String, String> p) {
        Reply r = new Reply();
        Map<String, Object> me = find("persons", personId(p));
        switch (s) {
            case "s3001": {
                String phone = digits(p.get("phoneNo"));
                if (phone.length() < 10) {
                    return r.note("Please enter correct mobile number");
                }
                String otp = String.valueOf(1000 + random.nextInt(9000));
                otps.put(phone, new String[] {otp, String.valueOf(now())});
                return r.put("otp", otp).put("otpTime", otps.get(phone)[1]);
            }
            case "s3002": {
                Map<String, Object> person = byLogin(p.get("loginId"));
                if (person == null || s(person.get("password")).isEmpty() || !s(person.get("password")).equals(p.get("password"))) {
                    return r.note("Invalid login id or password");
                }
                person.put("deviceToken", p.getOrDefault("deviceToken", ""));
                return personReply(r.put("status", "Y"), person);
            }
            case "s3003": {
                String phone = digits(p.get("phoneNo")), email = p.getOrDefault("emailId", "").trim();
                boolean byPhone = p.getOrDefault("password", "").isEmpty() && p.getOrDefault("socialKey", "").isEmpty()
                        && !(("Y".equals(p.get("isUpdate")) || num(p, "personId") > 0) && me != null);
                if (byPhone) {
                    // a phone sign-in: only within 5 minutes of an OTP sent to this phone (and with it, when sent)
                    String[] otp = otps.get(phone);
                    if (otp == null || now() - Long.parseLong(otp[1]) > 5 * 60 * 1000L
                            || (p.containsKey("otp") && !otp[0].equals(p.get("otp")))) {
                        return r.note("Please verify your mobile number with a new OTP");
                    }
                    otps.remove(phone);
                }
                Map<String, Object> person = num(p, "personId") > 0 ? me : null;
                if (person == null) {
                    person = first("persons", x -> "Y".equals(x.get("status")) && ((phone.length() >= 10 && phone.equals(x.get("phoneNo")))
                            || (!email.isEmpty() && email.equalsIgnoreCase(s(x.get("emailId"))))));
                }
                boolean isNew = person == null;
                if (!isNew && num(p, "personId") <= 0 && !byPhone && p.getOrDefault("socialKey", "").isEmpty()
                        && !p.get("password").equals(person.get("password"))) {
                    // a sign-up with the phone or email of another account
                    return r.note("This mobile number or email is already registered. Please sign in.");
                }
                if (isNew) {
                    if (phone.length() < 10 && !email.contains("@")) {
                        return r.note("Please enter correct mobile number");
                    }
                    person = insert("persons", "status", "Y", "password", "");
                }
                for (String key : new String[] {"name", "altPhoneNo", "emailId", "password", "personType", "socialKey", "socialSource",
                        "birthDate", "deviceToken"}) {
                    if (!p.getOrDefault(key, "").isEmpty()) {
                        person.put(key, p.get(key));
                    }
                }
                if (phone.length() >= 10) {
                    person.put("phoneNo", phone);
                }
                return personReply(r.put("status", "Y").put("isNewUser", yn(isNew)), person);
            }
            case "s3004": {
                Map<String, Object> person = byLogin(p.get("loginId"));
                if (person == null || s(person.get("emailId")).isEmpty()) {
                    return r.put("status", "N").put("msg", "No account for " + p.getOrDefault("loginId", ""));
                }
                insert("mails", "to", person.get("emailId"), "kind", "password reset");
                return r.put("status", "Y").put("msg", "A password reset link was sent to " + person.get("emailId"));
            }
            case "s3005": {
                Map<String, Object> person = byLogin(p.get("loginId"));
                if (person != null) {
                    person.put("deviceToken", "");
                }
                return r.put("status", "Y");
            }
            case "s3006": case "s3007":
                if (me == null) {
                    return r.note("Please sign in first");
                }
                if (s.equals("s3007") && p.getOrDefault("newPassword", "").length() < 4) {
                    return r.note("The password is too short");
                }
                me.put(s.equals("s3006") ? "deviceToken" : "password", p.getOrDefault(s.equals("s3006") ? "deviceToken" : "newPassword", ""));
                return r.put("status", "Y");
            case "s3008": {
                if (me == null) {
                    return r.note("Please sign in first");
                }
                String code = p.getOrDefault("referralCode", "").trim();
                // the code the app shows and shares (AppUtil.makeImrcKey of the commonUserId, the person's id), or the phone
                Map<String, Object> referrer = code.isEmpty() ? null : first("persons", x -> x != me && "Y".equals(x.get("status"))
                        && (code.equalsIgnoreCase("IMRC" + x.get("id")) || digits(code).equals(x.get("phoneNo"))));
                if (!code.isEmpty() && referrer == null) {
                    return r.note("Invalid referral code");
                }
                me.put("name", p.getOrDefault("name", s(me.get("name"))));
                me.put("emailId", p.getOrDefault("emailId", s(me.get("emailId"))));
                me.put("birthDate", p.getOrDefault("birthDate", s(me.get("birthDate"))));
                if (referrer != null) {
                    me.put("referredBy", referrer.get("id"));
                    me.put("joinedTime", now());
                }
                return r.put("status", "Y");
            }
            case "s3009": {
                int id = personId(p);
                // "currency" is what the app shows as the referrer's benefit (ReferralAdapter, <REFERRAL_BENEFIT>)
                r.put("referralBenefit", info.get("referralBenefit")).put("friendBenefit", info.get("friendBenefit"))
                        .put("currency", info.get("referrerBenefit"));
                for (Map<String, Object> f : rows("persons", x -> num(x, "referredBy") == id && id > 0)) {
                    // last: has the friend placed an order
                    r.put("f" + s(f.get("id")), s(f.get("id")) + "~" + s(f.get("name")) + "~" + s(f.get("phoneNo")) + "~"
                            + s(f.get("emailId")) + "~" + s(f.get("joinedTime")) + "~" + yn(count("orders", o -> num(o, "customerId") == num(f, "id")) > 0));
                }
                return r;
            }
            case "s3010": {
                int id = personId(p);
                List<Map<String, Object>> due = rows("persons", x -> num(x, "referredBy") == id && id > 0 && x.get("claimed") == null);
                if (due.isEmpty()) {
                    return r.note("No referral benefit to claim yet");
                }
                for (Map<String, Object> friend : due) {
                    friend.put("claimed", now());
                    insert("credits", "personId", id, "kind", 1, "amount", info.get("referralBenefit"), "title", "Referral: " + s(friend.get("name")),
                            "time", now(), "due", 0, "expiry", now() + 365L * 86400000L, "code", "REFERRAL" + s(friend.get("id")),
                            "restaurantId", num(p, "restaurantId"), "used", 0, "memo", "");
                }
                return r.put("status", "Y");
            }
            case "s3011": {
                String phone = digits(p.get("phoneNo")), email = p.getOrDefault("emailId", "").trim();
                for (Map<String, Object> x : rows("persons", x -> x == me || (phone.length() >= 10 && phone.equals(x.get("phoneNo")))
                        || (!email.isEmpty() && email.equalsIgnoreCase(s(x.get("emailId")))))) {
                    x.put("status", "D");
                }
                return r.put("status", "Y");
            }
            default: return unknown("a1001", s);
        }
    }

    private Map<String, Object> byLogin(String loginId) {
        String login = loginId == null ? "" : loginId.trim();
        return login.isEmpty() ? null : first("persons", x -> "Y".equals(x.get("status"))
                && (login.equalsIgnoreCase(s(x.get("emailId"))) || (digits(login).length() >= 10 && digits(login).equals(x.get("phoneNo")))));
    }

    /** The person with this phone number, made on first sight (a guest's order). */
    private Map<String, Object> person(String phone, String name, String email) {
        String digits = digits(phone);
        Map<String, Object> person = first("persons", x -> "Y".equals(x.get("status")) && digits.equals(x.get("phoneNo")));
        if (person == null) {
            person = insert("persons", "phoneNo", digits, "name", name == null ? "" : name, "emailId", email == null ? "" : email,
                    "password", "", "status", "Y");
        }
        return person;
    }

    private Reply personReply(Reply r, Map<String, Object> person) {
        for (String key : new String[] {"name", "phoneNo", "altPhoneNo", "emailId", "personType", "socialKey", "socialSource"}) {
            r.put(key, person.get(key));
        }
        return r.put("personId", person.get("id")).put("birthDate", lng(person.get("birthDate"))).put("commonUserId", person.get("id"))
                .put("loginId", s(person.get("emailId")).isEmpty() ? person.get("phoneNo") : person.get("emailId"));
    }

    // ---- a1002: app configuration (SERVICE_IDS.md)
    private Reply config(String s, Map<String, String> p) {
        if (!s.equals("s3101")) {
            return unknown("a1002", s);
        }
        Reply r = new Reply();
        int restId = num(p, "restaurantId");
        for (Map<String, Object> c : rows("config", c -> num(c, "restaurantId") == restId)) {
            r.put(s(c.get("name")), num(p, "organizationId") + "~" + num(p, "facilityId") + "~" + restId + "~" + s(c.get("val")) + "~" + s(c.get("raw")));
        }
        return r;
    }

    // ---- the Google web APIs, answered from the seed's places
    Map<String, Object> geocode(Map<String, String> q) {
        List<Object> results = new ArrayList<>();
        String address = q.getOrDefault("address", "").trim(), latlng = q.getOrDefault("latlng", "").replace("+", "").trim();
        if (address.matches("-?[0-9.]+\\s*,\\s*-?[0-9.]+")) {
            latlng = address;
            address = "";
        }
        synchronized (this) {
            for (Map<String, Object> pl : db.get("places")) {
                String full = s(pl.get("street")) + ", " + s(pl.get("city")) + ", " + s(pl.get("state")) + " " + s(pl.get("zip")) + ", USA";
                boolean hit;
                if (!address.isEmpty()) {
                    String a = address.toLowerCase();
                    hit = a.contains(s(pl.get("street")).toLowerCase()) || full.toLowerCase().contains(a);
                } else {
                    String[] ll = latlng.split(",");
                    // Coordinates match only a seeded place within half a kilometre. The Geocoding
                    // API's reverse lookup instead returns addresses near any location.
                    hit = ll.length == 2 && km(dbl(ll[0]), dbl(ll[1]), dbl(pl.get("lat")), dbl(pl.get("lng"))) < 0.5;
                }
                if (hit) {
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("formatted_address", full);
                    result.put("geometry", Map.of("location", Map.of("lat", dbl(pl.get("lat")), "lng", dbl(pl.get("lng")))));
                    result.put("address_components", RestoServer.list(component(s(pl.get("street")), "route"),
                            component(s(pl.get("city")), "locality"), component(s(pl.get("state")), "administrative_area_level_1"),
                            component("United States", "country"), component(s(pl.get("zip")), "postal_code")));
                    results.add(result);
                    // The loop stops at the first matching place, so there is never more than one
                    // result. The Geocoding API can return several results for an ambiguous
                    // address.
                    break;
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("results", results);
        answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    /** "lat,lng" as given, or a typed address looked up among the places as geocode does. */
    @SuppressWarnings("unchecked")
    private String[] point(String where) {
        if (where.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) return where.split(",");
        List<Object> results = (List<Object>) geocode(Map.of("address", where)).get("results");
        if (results.isEmpty()) return new String[0];
        Map<String, Object> loc = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) results.get(0)).get("geometry")).get("location");
        return new String[] {String.valueOf(loc.get("lat")), String.valueOf(loc.get("lng"))};
    }

    private static Map<String, Object> component(String name, String type) {
        // short_name repeats long_name here. The Geocoding API gives abbreviations in short_name,
        // such as "US" for the country.
        return Map.of("long_name", name, "short_name", name, "types", RestoServer.list(type));
    }

    Map<String, Object> directions(Map<String, String> q) {
        String[] from = point(q.getOrDefault("origin", "")), to = point(q.getOrDefault("destination", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (from.length != 2 || to.length != 2) {
            answer.put("routes", RestoServer.list());
            answer.put("status", "NOT_FOUND");
            return answer;
        }
        // The leg's distance is the straight great-circle distance between the two points, not the
        // distance along roads that the Directions API measures. The route also has no duration,
        // steps or polyline.
        int metres = (int) Math.round(1000 * km(dbl(from[0]), dbl(from[1]), dbl(to[0]), dbl(to[1])));
        answer.put("routes", RestoServer.list(Map.of("legs", RestoServer.list(Map.of("distance", Map.of("value", metres, "text", metres + " m"))))));
        answer.put("status", "OK");
        return answer;
    }

    // ---- state and record helpers
    private Reply unknown(String a, String s) {
        return new Reply().note("Unknown service " + a + "/" + s);
    }

    private List<Map<String, Object>> restaurants(int restId) {
        return rows("restaurants", x -> restId == 0 || num(x, "id") == restId);
    }

    private List<Map<String, Object>> rows(String table, Predicate<Map<String, Object>> test) {
        return db.computeIfAbsent(table, t -> new ArrayList<>()).stream().filter(test).collect(Collectors.toList());
    }

    private Map<String, Object> first(String table, Predicate<Map<String, Object>> test) {
        return rows(table, test).stream().findFirst().orElse(null);
    }

    private Map<String, Object> find(String table, int id) {
        return first(table, x -> num(x, "id") == id);
    }

    private int count(String table, Predicate<Map<String, Object>> test) {
        return rows(table, test).size();
    }

    private int nextId(String table) {
        int last = lastIds.getOrDefault(table, db.getOrDefault(table, List.of()).stream().mapToInt(x -> num(x, "id")).max().orElse(1000));
        lastIds.put(table, last + 1);
        return last + 1;
    }

    /** Adds a row with a new id and the given key/value pairs. */
    private Map<String, Object> insert(String table, Object... keyValues) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", nextId(table));
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        row.putIfAbsent("lastModified", now());
        db.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        return row;
    }

    private static Reply records(Reply r, String prefix, String layout, List<Map<String, Object>> list) {
        list.forEach(x -> r.put(prefix + s(x.get("id")), rec(x, layout)));
        return r;
    }

    static String rec(Map<String, Object> e, String layout) {
        return rec(e, layout.split(" ").length, layout);
    }

    /** The '~' record: each layout key's value ('X a literal, - a filler, N=key jumps to position N). */
    static String rec(Map<String, Object> e, int size, String layout) {
        String[] out = new String[size];
        Arrays.fill(out, "");
        int pos = 0;
        for (String key : layout.split(" ")) {
            int eq = key.indexOf('=');
            if (eq > 0) {
                pos = Integer.parseInt(key.substring(0, eq));
                key = key.substring(eq + 1);
            }
            out[pos++] = key.equals("-") ? "" : key.startsWith("'") ? key.substring(1) : s(e.get(key));
        }
        return String.join("~", out);
    }

    private int personId(Map<String, String> p) {
        int id = num(p, "personId");
        if (id <= 0) {
            id = num(p, "customerId");
        }
        if (id <= 0 && (p.get("phoneNo") != null || p.get("emailId") != null)) {
            Map<String, Object> person = first("persons", x -> (!digits(p.get("phoneNo")).isEmpty() && digits(s(x.get("phoneNo"))).equals(digits(p.get("phoneNo"))))
                    || (p.get("emailId") != null && p.get("emailId").equalsIgnoreCase(s(x.get("emailId")))));
            id = person == null ? 0 : num(person, "id");
        }
        return id;
    }

    /** Text as the app parses it: integral numbers without a decimal point, others as float text. */
    static String s(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(((Number) v).floatValue());
        }
        return String.valueOf(v);
    }

    static int num(Map<String, ?> m, String key) {
        return (int) lng(m.get(key));
    }

    static long lng(Object v) {
        return (long) dbl(v);
    }

    static double dbl(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null || s(v).trim().isEmpty() || s(v).equals("null") ? 0 : Double.parseDouble(s(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static float flt(Object v) {
        return (float) dbl(v);
    }

    static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split("~");
    }

    private static long now() {
        return RestoServer.now();
    }
}
