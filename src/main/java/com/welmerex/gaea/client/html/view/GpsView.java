/*
 * Shows and submits the device's position. At construction locate takes the newest last-known fix
 * from the enabled providers and formats value as "longitude,latitude", keeping the attribute
 * value (default "0,0") if there is none; onDraw prints value. On form submit locate runs again
 * and value is replaced with localized labels and the two numbers, sent under name. Touch events
 * are consumed without action.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * GPS定位视图控件
 *
 */
public class GpsView extends HtmlView2
{
	public GpsView(HtmlNode node)
	{
		super(node);
		flags |= 1;
		/* 设置缺省字体和颜色 */
		locationProvider = StringResources.fontCache.getFont(styleSheet.getFontName(),
				styleSheet.getFontSizeValue(AppUtil.scaleFont(1.0, isScaled()),isScaled()));
		initAttributes();
	}
	
	private void initAttributes()
	{
		AttrMap attrMap = getAttributes();
		name = attrMap.getString(200, "");
		value = attrMap.getString(201, "0,0"); //设置缺省值为"0,0"
		id = attrMap.getString(228, "");
		locate();
	}

	/** Takes the newest position the device's enabled location providers know. */
	private void locate()
	{
		LocationManager lm = (LocationManager) GaeaManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		Location latest = null;
		// getProviders(true) lists only enabled providers; the fix with the largest time wins, so
		// one at 2000 ms beats one at 1000 ms. Without location permission getLastKnownLocation
		// throws SecurityException.
		for (String provider : lm.getProviders(true))
		{
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (latest == null || l.getTime() > latest.getTime()))
			{
				latest = l;
			}
		}
		// With no fix, value and the coordinates keep their previous contents, 0.0 for fields
		// never set.
		if (latest != null)
		{
			latitude = latest.getLatitude();
			longitude = latest.getLongitude();
			value = longitude + "," + latitude;
		}
	}
	
	/** 该控件提供的缺省宽高 */
	@Override
	public int getDefaultStyle(int prop, Context context)
	{
		int ret = 0;
		switch ( prop )
		{
		case 0: // 宽度
			ret = AppConfig2.getInstance().getScreenWidth();
			break;
		case 1: // 高度
			// Height is 120 scaled units; width is the full screen width.
			ret = AppUtil.scaleY(30 * 4);
			break;
		}
		return ret;
	}
	
	@Override
	public void onDraw(Painter painter, Rect2 clip, Context context, Callback cb)
	{
		if(value != null && value.length() > 0)
		{
			painter.drawText(value, styleSheet.getColor(ColorDefaults.FONT_COLOR, false), clip, 
					50, 50, locationProvider, -1);
		}
	}
	
	/** 在位于form表单中时，响应表单提交事件 */
	@Override
	public boolean canHandleEvent( ChannelSender channel )
	{
		// value is rebuilt on every submit from the device's position and replaces the displayed text.
		locate();
		value=StringResources.getString("exmobi_gpsview_longitude",
				GaeaManager.getAppContext())+longitude+StringResources.getString("exmobi_gpsview_latitude",
						GaeaManager.getAppContext())+latitude;
		
		// Submission returns true even when name is empty and nothing is added.
		if ( name != null && name.length() > 0 )
		{
			channel.addParam(name, value);
		}
		return true;
	}
	
	@Override
	public boolean onEvent( TouchDownEvent event )
	{
		return true;
	}

	@Override
	public boolean onEvent( TouchUpEvent event )
	{
		return true;
	}
	
	
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;
	/** 显示字体 */
	private TextStyle locationProvider;
	
	@Override
    public void release()
    {
    }
}
