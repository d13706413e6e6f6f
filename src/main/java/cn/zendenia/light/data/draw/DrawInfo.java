/*
 * Holds one drawer's settings: the drawer class name, colors, stroke width, speed and an unparsed
 * extraInfo string. It moves them between a Parcel, a JSON string and an independent copy. toJson
 * writes the same keys that fromJson reads, so the two round-trip, and DrawConfig later parses
 * extraInfo.
 */
package cn.zendenia.light.data.draw;

import android.os.Parcel;

import cn.zendenia.light.utils.AODUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/**
 * 绘制数据
 */
public class DrawInfo{

    private int[] colors;
    private float strokeWidth;
    private final String drawerClass;
    private float speed;//全局速度
    private String extraInfo;

    public DrawInfo(String drawerClass){
        this.drawerClass = drawerClass;
    }

    /**
     * Reads the fields in a fixed order (drawer class, colors, stroke width, speed, extra info),
     * so whatever writes the Parcel must write them in that same order.
     */
    protected DrawInfo(Parcel in) {
        drawerClass = in.readString();
        colors = in.createIntArray();
        strokeWidth = in.readFloat();
        speed = in.readFloat();
        extraInfo = in.readString();
    }

    /**
     * Gives the copy its own colors array, so edits to it do not reach this one. colors must not
     * be null here, or reading its length throws.
     */
    public DrawInfo copy() {
        DrawInfo drawInfo = new DrawInfo(drawerClass);
        drawInfo.setSpeed(getSpeed());
        drawInfo.setStrokeWidth(getStrokeWidth());
        drawInfo.setColors(Arrays.copyOf(colors, colors.length));
        drawInfo.setExtraInfo(getExtraInfo());
        return drawInfo;
    }

    public String toJson(){
        JSONObject json = new JSONObject();
        // The int array is written as a JSON array, which fromJson reads back with getJSONArray.
        json.put("colors", colors);
        json.put("strokeWidth", strokeWidth);
        json.put("drawerClass", drawerClass);
        json.put("speed", speed);
        json.put("extraInfo", extraInfo);
        return json.toString();
    }

    public static DrawInfo fromJson(String jsonStr){
        // Blank input returns null without printing anything.
        if(AODUtils.isBlank(jsonStr)){
            return null;
        }
        DrawInfo drawInfo = null;
        try {
            JSONObject json = JSON.parseObject(jsonStr);
            // A missing colors key leaves jsonArray null, and the next line throws. That error,
            // like any parse error, is caught and printed, and null is returned because drawInfo
            // has not been built yet.
            JSONArray jsonArray = json.getJSONArray("colors");
            int[] colors = new int[jsonArray.size()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = jsonArray.getIntValue(i);
            }
            drawInfo = new DrawInfo(json.getString("drawerClass"));
            drawInfo.setColors(colors);
            // getFloatValue gives 0 for a missing key, so an absent speed or stroke width becomes
            // 0 rather than failing.
            drawInfo.setSpeed(json.getFloatValue("speed"));
            drawInfo.setStrokeWidth(json.getFloatValue("strokeWidth"));
            drawInfo.setExtraInfo(json.getString("extraInfo"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return drawInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getDrawerClass() {
        return drawerClass;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

}
