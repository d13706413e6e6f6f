/*
 * Resolves Chinese phone numbers to province, city and operator using a binary database loaded
 * once from an app asset. getInstance lazily builds the singleton and parses the asset into string
 * lists, mobile number segments and area codes, whose fields are packed as bits and read by
 * BitReader. getAreaInfo strips +86 or 0086 prefixes. It then looks up landlines (leading 0) by
 * area code and 11-digit mobiles by their first seven digits, both by binary search over sorted
 * lists. A failed load leaves db null, and every lookup then returns null.
 */
package cn.zendenia.light.utils;

import android.content.Context;

import cn.zendenia.light.EdgeApplication;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PhoneNumberLocator {

    /**
     * Created and filled under the class lock in getInstance, then reused.
     */
    private static PhoneNumberLocator instance;
    /**
     * Stays null if loading the asset fails; every lookup then returns null.
     */
    private MobileDb db;

    public static synchronized PhoneNumberLocator getInstance() {
        if (instance == null) {
            instance = new PhoneNumberLocator();
            Context context = EdgeApplication.getInstance();
            InputStream input = null;
            try {
                // Any failure, including a bad header, is printed, and the instance is still
                // returned and cached, so loading is never retried.
                input = context.getAssets().open("locale.mp3");
                instance.db = instance.readMobileDb(input);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(input);
            }
        }
        return instance;
    }
    /**
     * Returns null for blank input, foreign country codes, numbers starting with neither 0 nor a
     * length-11 "1…", numbers shorter than their area code, and numbers with no match.
     */
    public LocateInfo getAreaInfo(String phone) {
        if (db == null || StringUtils.isBlank(phone)) {
            return null;
        }

        phone = preProcess(phone);

        if (StringUtils.isBlank(phone)) {
            return null;
        }

        // After preProcess, a leading 0 marks a landline with an area code; mobiles are exactly 11
        // digits starting with 1.
        if (phone.startsWith("0")) {
            return findByAreaCode(phone);
        }
        if (phone.startsWith("1") && phone.length() == 11) {
            return findByMobilePhone(phone);
        }

        return null;
    }

    private LocateInfo findByAreaCode(String phone) {
        // "01012345678" gives "010" and code 10; "05711234567" gives "0571" and code 571. Codes
        // are stored without the leading 0.
        // A number shorter than its area code, such as "01" or a bare "+86", has no area.
        if (phone.startsWith("01") || phone.startsWith("02")) {
            if (phone.length() < 3) return null;
            phone = phone.substring(0, 3); // 01、02 开头 区号三位
        } else {
            if (phone.length() < 4) return null;
            phone = phone.substring(0, 4); // 其他 区号四位
        }
        // substring(1) drops the 0; a non-digit in those positions, as in "0a12", makes parseInt
        // throw NumberFormatException to the caller.
        int areaCode = Integer.parseInt(phone.substring(1));

        // Searches the whole sorted list; a negative index means the code is absent.
        int index = binarySearchAreaCode(this.db.areaCodeList, 0, this.db.areaCodeList.size(), areaCode);

        if (index >= 0) {
            return this.db.areaCodeList.get(index).locateInfo;
        }

        return null;
    }

    /**
     * Each segment covers prefix through prefix+delta inclusive. An exact prefix hit returns at
     * once. Otherwise the loop ends with high at the last segment whose prefix is below key, or at
     * -1, and that segment matches if key lies within its range.
     */
    private static int binarySearchSegment(List<MobileSegment> segmentArray, int fromIndex, int toIndex,
                                           int key) {

        int low = fromIndex;
        int high = toIndex - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            MobileSegment midVal = segmentArray.get(mid);
            int cmp = Integer.compare(midVal.prefix, key);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }

        // maybe suited!
        if (high >= 0) {
            // Example: a segment with prefix 1390000 and delta 99 covers 1390000 to 1390099; key
            // 1390050 ends with high on it and matches, while 1390100 returns -1.
            MobileSegment suited = segmentArray.get(high);
            if (suited.prefix <= key && suited.prefix + suited.delta >= key) {
                return high;
            }
        }

        return -1; // key not found.
    }

    private static int binarySearchAreaCode(List<AreaCode> list, int fromIndex, int toIndex,
                                            int key) {

        int low = fromIndex;
        int high = toIndex - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            AreaCode midVal = list.get(mid);
            int cmp = Integer.compare(midVal.code, key);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // As with Arrays.binarySearch, a miss returns minus the insertion point minus one; callers
        // only test for >= 0.
        return -(low + 1); // key not found.
    }

    private LocateInfo findByMobilePhone(String phone) {
        // 移动电话
        int seg = Integer.parseInt(phone.substring(0, 7));
        int index = binarySearchSegment(this.db.segmentList, 0, this.db.segmentList.size(), seg);
        if (index >= 0) {
            return this.db.segmentList.get(index).locateInfo;
        }
        return null;
    }

    /**
     * Numbers without + or 00 come back unchanged. "+8613912345678" and "008613912345678" both
     * become "13912345678"; any other country code returns null.
     */
    private static String preProcess(String phone) {
        // 去除 +86 和 0086
        if (phone.startsWith("+") || phone.startsWith("00")) {
            int firstLetter;
            if (phone.startsWith("+")) {
                firstLetter = 1;
            } else {
                firstLetter = 2;
            }
            if (!phone.substring(firstLetter).startsWith("86")) {
                return null;
            } else {
                firstLetter += "86".length();
                phone = phone.substring(firstLetter);
            }

            // After the 86 is removed, "+861012345678" becomes "01012345678" and "+865711234567"
            // becomes "05711234567", so both take the area-code path.
            if (!phone.startsWith("1") || phone.startsWith("10")) {
                // 固定电话补上区号前的 0
                phone = "0" + phone;
            }
        }

        return phone;
    }

    /**
     * Reads an unsigned short count, then that many strings in DataInput's modified UTF-8 with
     * 2-byte lengths.
     */
    private static List<String> readStringList(DataInput input) throws IOException {
        int len = input.readUnsignedShort();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            list.add(input.readUTF());
        }
        return list;
    }

    /**
     * Layout, in order: an int header, a version byte, the province, city and operator string
     * lists, an int count of 6-byte mobile segments, and an unsigned short count of 4-byte area
     * codes.
     */
    private MobileDb readMobileDb(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        int magic = in.readInt();
        // A mismatch throws IllegalArgumentException, which getInstance catches, leaving db null.
        if (magic != 0x19820820) {
            throw new IllegalArgumentException("非法的magic:" + magic);
        }

        byte version = in.readByte();

        // Only version 1 is accepted.
        if (version != 0b0001) {
            throw new IllegalArgumentException("非法的version:" + version);
        }
        MobileDb db = new MobileDb();
        db.provinceList = readStringList(in);
        db.cityList = readStringList(in);
        db.operatorList = readStringList(in);

        List<MobileSegment> segmentList;
        int mobileTelLen = in.readInt();
        segmentList = new ArrayList<>();
        for (int i = 0; i < mobileTelLen; i++) {
            byte[] segment = new byte[6];
            in.readFully(segment);
            // Each segment record is 48 bits: 21 for prefix, 11 for delta and 16 for location.
            segmentList.add(new MobileSegment(db, segment));
        }

        List<AreaCode> areaCodeList;
        int areaCodeLen = in.readUnsignedShort();
        areaCodeList = new ArrayList<>();
        for (int i = 0; i < areaCodeLen; i++) {
            byte[] nextBytes = new byte[4];
            in.readFully(nextBytes);
            // Each area-code record uses 26 of its 32 bits: 10 for the code and 16 for location.
            areaCodeList.add(new AreaCode(db, nextBytes));
        }

        db.segmentList = segmentList;
        db.areaCodeList = areaCodeList;

        // Both searches assume ascending order; compareTo sorts segments by prefix and area codes
        // by code.
        Collections.sort(db.segmentList);
        Collections.sort(db.areaCodeList);
        return db;
    }

    /**
     * Reads 16 bits as indexes into the string lists: 5 bits give provinces 0 to 31, 9 bits cities
     * 0 to 511, and 2 bits operators 0 to 3. An index past a list's end throws
     * IndexOutOfBoundsException.
     */
    private static LocateInfo readLocaleInfo(MobileDb db, BitReader bitReader) {
        int province = bitReader.getNextValue(5);
        int city = bitReader.getNextValue(9);
        int operatorIndex = bitReader.getNextValue(2);

        LocateInfo locateInfo = new LocateInfo();
        locateInfo.province = db.provinceList.get(province);
        locateInfo.city = db.cityList.get(city);
        locateInfo.operator = db.operatorList.get(operatorIndex);
        return locateInfo;
    }

    private static class MobileDb {
        List<MobileSegment> segmentList;
        List<AreaCode> areaCodeList;
        List<String> provinceList;
        List<String> cityList;
        List<String> operatorList;
    }

    /**
     * Reads unsigned values most significant bit first, continuing across byte boundaries.
     */
    private static class BitReader {
        byte[] buffer;
        /**
         * index is the current byte; bitIndex is the next unread bit within it, counting from 7
         * down to 0.
         */
        int index;
        int bitIndex = 7;

        public BitReader(byte[] buffer) {
            this.buffer = buffer;
        }

        /**
         * Example on byte 0b10110011 with bitIndex 7: getNextValue(5) takes bits 7..3, giving
         * 0b10110 = 22, and leaves bitIndex at 2. A following getNextValue(9) takes bits 2..0
         * (0b011), moves to the next byte and takes 6 more bits from its top.
         */
        public int getNextValue(int len) {
            int result = 0;
            while (len > 0) {
                byte b = buffer[index];
                int bitLen;
                int start;
                // Strictly greater: when the request ends exactly at this byte's last bit, the
                // else branch takes the rest and advances to the next byte.
                if (bitIndex + 1 > len) {
                    bitLen = len;
                    len = 0;
                    start = bitIndex;
                    bitIndex -= bitLen;
                } else {
                    bitLen = bitIndex + 1;
                    start = bitIndex;
                    len -= bitIndex + 1;
                    index += 1;
                    bitIndex = 7;
                }

                result = copyBits(b, result, start, bitLen);
            }
            return result;
        }

        /**
         * Keeps bits start down to start-length+1 of b and appends them below result, which is
         * shifted left by length.
         */
        private int copyBits(byte b, int result, int start, int length) {
            int unsignedByte = b & 0xFF;          // 确保按无符号读取
            // For start 7 the mask is 0xFF; for start 2 it is 0x7.
            int mask = 0xFFFFFFFF >>> (31 - start);        // 掩码仅保留 start 及以下的位
            int maskedByte = unsignedByte & mask;

            // 将保留的位右移对齐后拼接到结果末尾
            return (maskedByte >>> (start + 1 - length)) | (result << length);
        }

    }

    /**
     * Codes are stored without the leading 0, so 10 bits hold values up to 1023 and cover both
     * "010" (10) and "0571" (571).
     */
    private static class AreaCode implements Comparable<AreaCode> {
        int code;
        LocateInfo locateInfo;

        public AreaCode(MobileDb db, byte[] nextBytes) {
            BitReader bitReader = new BitReader(nextBytes);
            this.code = bitReader.getNextValue(10);
            this.locateInfo = readLocaleInfo(db, bitReader);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AreaCode areaCode = (AreaCode) o;
            return code == areaCode.code && Objects.equals(locateInfo, areaCode.locateInfo);
        }

        @Override
        public int hashCode() {
            return Objects.hash(code, locateInfo);
        }

        @Override
        public int compareTo(AreaCode o) {
            return Integer.compare(this.code, o.code);
        }

        @Override
        public String toString() {
            // Prepends the 0 dropped when stored, printing code 571 as 0571.
            return "0" + code + "->" + locateInfo;
        }
    }

    /**
     * prefix is a seven-digit number such as 1391234, which fits in 21 bits (max 2097151); delta,
     * up to 2047, extends the range over the following prefixes.
     */
    private static class MobileSegment implements Comparable<MobileSegment> {

        int prefix;
        int delta;
        LocateInfo locateInfo;

        public MobileSegment(MobileDb db, byte[] segment) {
            BitReader bitReader = new BitReader(segment);
            this.prefix = bitReader.getNextValue(21);
            this.delta = bitReader.getNextValue(11);
            this.locateInfo = readLocaleInfo(db, bitReader);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MobileSegment that = (MobileSegment) o;
            return prefix == that.prefix && delta == that.delta && Objects.equals(locateInfo, that.locateInfo);
        }

        @Override
        public int hashCode() {
            return Objects.hash(prefix, delta, locateInfo);
        }

        @Override
        public int compareTo(MobileSegment o) {
            return Integer.compare(this.prefix, o.prefix);
        }

        @Override
        public String toString() {
            return prefix + "+" + delta + "|" + locateInfo;
        }
    }

    /**
     * Lookup result, with the names taken from the database's string lists.
     */
    public static class LocateInfo {
        private String province;
        private String city;
        private String operator;

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LocateInfo that = (LocateInfo) o;
            return Objects.equals(province, that.province) && Objects.equals(city, that.city) && Objects.equals(operator, that.operator);
        }

        @Override
        public int hashCode() {
            return Objects.hash(province, city, operator);
        }

        /**
         * When the province and city names are equal, the name is printed once: province "A", city
         * "A", operator "B" gives "A B", while city "C" would give "AC B".
         */
        @Override
        public String toString() {
            if (province.equals(city)) {
                return province + " " + operator;
            }
            return province + city + " " + operator;

        }
    }

}
