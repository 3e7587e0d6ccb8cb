/*
 * Plain stand-in of the AMap map SDK's MapView (its native map renderer cannot run here): a real
 * FrameLayout, so layouts can hold it, that owns one AMap. It draws no tiles: a plain background
 * with a grid, the markers (their icons, turned by their angle) and the my-location icon, placed
 * by a Web Mercator projection around the camera. Dragging pans the camera; tapping a marker
 * clicks it. Members the app uses only.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final String KEY_LATITUDE = "com.amap.api.maps.MapView.latitude";
    private static final String KEY_LONGITUDE = "com.amap.api.maps.MapView.longitude";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";
    private static final String KEY_TILT = "com.amap.api.maps.MapView.tilt";
    private static final String KEY_BEARING = "com.amap.api.maps.MapView.bearing";
    /**
     * Tile edge in dp at zoom 0.
     */
    private static final float TILE_DP = 256f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final AMap mAMap;
    private final float mDensity;
    private final int mTouchSlop;
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAMap = new AMap(context, this);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGridPaint.setColor(0xFFD6D2C8);
        mGridPaint.setStrokeWidth(1f);
        mMarkerPaint.setColor(0xFFE53935);
        mLocationPaint.setColor(0xFF1E88E5);
        setBackgroundColor(0xFFEDEAE2);
        setWillNotDraw(false);
        setClickable(true);
    }

    public AMap getMap() {
        return mAMap;
    }

    /**
     * Restores the camera saved by onSaveInstanceState, if the bundle holds one.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LATITUDE)) {
            mAMap.setCameraPosition(new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(KEY_LATITUDE), savedInstanceState.getDouble(KEY_LONGITUDE)),
                    savedInstanceState.getFloat(KEY_ZOOM), savedInstanceState.getFloat(KEY_TILT),
                    savedInstanceState.getFloat(KEY_BEARING)));
        }
    }

    public void onResume() {
        mAMap.onResume();
    }

    public void onPause() {
        mAMap.onPause();
    }

    public void onDestroy() {
        mAMap.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition position = mAMap.getCameraPosition();
        outState.putDouble(KEY_LATITUDE, position.target.latitude);
        outState.putDouble(KEY_LONGITUDE, position.target.longitude);
        outState.putFloat(KEY_ZOOM, position.zoom);
        outState.putFloat(KEY_TILT, position.tilt);
        outState.putFloat(KEY_BEARING, position.bearing);
    }

    // ---- projection ----

    private double worldSize(float zoom) {
        return TILE_DP * mDensity * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    private static double worldY(double latitude, double world) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * world;
    }

    /**
     * The camera's tilt and bearing are never read here, so the stub draws a flat, north-up map at
     * any tilt, unlike the AMap renderer, which tilts the view with the camera.
     */
    private PointF toScreen(LatLng latLng, CameraPosition camera) {
        double world = worldSize(camera.zoom);
        double dx = worldX(latLng.longitude, world) - worldX(camera.target.longitude, world);
        // take the shorter way round the date line
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        double dy = worldY(latLng.latitude, world) - worldY(camera.target.latitude, world);
        return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
    }

    /**
     * The camera after the map content moved by (dx, dy) pixels.
     */
    private CameraPosition panned(CameraPosition camera, float dx, float dy) {
        double world = worldSize(camera.zoom);
        double x = worldX(camera.target.longitude, world) - dx;
        double y = worldY(camera.target.latitude, world) - dy;
        y = Math.max(0, Math.min(world, y));
        double longitude = x / world * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / world))));
        latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        return new CameraPosition(new LatLng(latitude, longitude), camera.zoom, camera.tilt, camera.bearing);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = mAMap.getCameraPosition();
        drawGrid(canvas, camera);
        for (Marker marker : mAMap.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition(), camera);
            RectF bounds = markerBounds(marker, p);
            Bitmap bitmap = bitmapOf(marker.getIcon());
            canvas.save();
            canvas.rotate(marker.getRotateAngle(), bounds.centerX(), bounds.centerY());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, mBitmapPaint);
            } else {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, mMarkerPaint);
            }
            canvas.restore();
        }
        LatLng myLocation = mAMap.getMyLocation();
        if (myLocation != null) {
            PointF p = toScreen(myLocation, camera);
            Bitmap bitmap = bitmapOf(mAMap.getMyLocationStyle().getMyLocationIcon());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, mBitmapPaint);
            } else {
                canvas.drawCircle(p.x, p.y, 6 * mDensity, mLocationPaint);
            }
        }
    }

    private void drawGrid(Canvas canvas, CameraPosition camera) {
        double world = worldSize(camera.zoom);
        float step = TILE_DP * mDensity;
        double left = worldX(camera.target.longitude, world) - getWidth() / 2.0;
        double top = worldY(camera.target.latitude, world) - getHeight() / 2.0;
        float x0 = (float) (-(((left % step) + step) % step));
        float y0 = (float) (-(((top % step) + step) % step));
        for (float x = x0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
        }
        for (float y = y0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, mGridPaint);
        }
    }

    private static Bitmap bitmapOf(BitmapDescriptor descriptor) {
        return descriptor != null ? descriptor.getBitmap() : null;
    }

    /**
     * Where the marker's icon is drawn: its bottom centre on the point.
     */
    private RectF markerBounds(Marker marker, PointF p) {
        Bitmap bitmap = bitmapOf(marker.getIcon());
        float w = bitmap != null ? bitmap.getWidth() : 16 * mDensity;
        float h = bitmap != null ? bitmap.getHeight() : 16 * mDensity;
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mAMap.onDrag(panned(mAMap.getCameraPosition(), event.getX() - mLastX, event.getY() - mLastY));
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    mAMap.onDragEnd();
                } else {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        mAMap.onMarkerTapped(marker);
                    } else {
                        performClick();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mAMap.onDragEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The top-most marker whose icon holds the point, or null.
     */
    private Marker markerAt(float x, float y) {
        CameraPosition camera = mAMap.getCameraPosition();
        List<Marker> markers = new ArrayList<>(mAMap.getMarkers());
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() != null && markerBounds(marker, toScreen(marker.getPosition(), camera)).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }
}
