package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.AudioRecordView;
import com.welmerex.gaea.client.html.view.AutoCompleteText;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BluetoothView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.ButtonElement;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.CarouselItemView;
import com.welmerex.gaea.client.html.view.CarouselView;
import com.welmerex.gaea.client.html.view.ChartView;
import com.welmerex.gaea.client.html.view.CheckBox;
import com.welmerex.gaea.client.html.view.ColumnChartView;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.DividerView;
import com.welmerex.gaea.client.html.view.EDivView;
import com.welmerex.gaea.client.html.view.EfontView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.FileBrowserView2;
import com.welmerex.gaea.client.html.view.FileChooseView;
import com.welmerex.gaea.client.html.view.FileChooserView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.GpsView;
import com.welmerex.gaea.client.html.view.GridView2;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.ImageCapture;
import com.welmerex.gaea.client.html.view.ImageElement;
import com.welmerex.gaea.client.html.view.ImageMapView;
import com.welmerex.gaea.client.html.view.InputView;
import com.welmerex.gaea.client.html.view.InstallProgressView;
import com.welmerex.gaea.client.html.view.LineItemView;
import com.welmerex.gaea.client.html.view.LinkView;
import com.welmerex.gaea.client.html.view.Marquee;
import com.welmerex.gaea.client.html.view.MenuBar;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.OptionView;
import com.welmerex.gaea.client.html.view.PopupView;
import com.welmerex.gaea.client.html.view.PullRefreshContainer2;
import com.welmerex.gaea.client.html.view.RadioInput;
import com.welmerex.gaea.client.html.view.RefreshView;
import com.welmerex.gaea.client.html.view.ScriptView;
import com.welmerex.gaea.client.html.view.ScrollView;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.TabBarView;
import com.welmerex.gaea.client.html.view.TitleBarView;
import com.welmerex.gaea.client.html.view.TextAreaView;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.ViewPageCallback;
import com.welmerex.gaea.client.html.view.list.ListView2;
import com.welmerex.gaea.client.view.StyleManager;

/**
 * Makes the view that renders a page node, by the node's tag type (and, for input, its type
 * attribute 204). Nodes that render nothing themselves (head, style, link, meta, the options of a
 * select) give null; a tag the engine does not know becomes a plain block so its children still show.
 */
public class ElementFactory {

	private static ElementFactory instance;

	public static synchronized ElementFactory getInstance() {
		if (instance == null) {
			instance = new ElementFactory();
		}
		return instance;
	}

	/** Sets up the built-in style rules that the views made here look their defaults up in. */
	public void init() {
		StyleManager.getInstance().reset();
	}

	public static HtmlView2 create(HtmlNode node) {
		return createView(node);
	}

	public static HtmlView2 createView(HtmlNode node) {
		if (node == null) {
			return null;
		}
		switch (node.getType()) {
		case 1:
			return new BlockView(node);
		case 2:
		case 54:
		case 88:
		case 89:
		case 173:
			return null;
		case 3:
			return new BodyView(node);
		case 4:
		case 29:
			return new DivView(node);
		case 13:
			return new FormView(node);
		case 16:
			return new MenuBar(node);
		case 18:
			return new ScrollView(node);
		case 26:
			return new CarouselItemView(node);
		case 31:
			return new PopupView(node);
		case 33:
			return new EDivView(node);
		case 35:
			return new TitleBarView(node);
		case 37:
		case 44:
		case 45:
			return new LinkView(node);
		case 51:
			return createInput(node);
		case 53:
			return new DividerView(node);
		case 55:
			return new SelectView(node);
		case 56:
			return new OptionView(node);
		case 57:
			return new TextAreaView(node);
		case 68:
			// A signature saved under its own capture folder (attribute 731) is an image capture.
			return node.getAttributes().getString(731, "").length() > 0 ? new ImageCapture(node) : new HandSignView(node);
		case 73:
			return new FileChooseView(node);
		case 76:
			return new ContextMenuView(node);
		case 80:
			return new ButtonElement(node);
		case 87:
			return new ScriptView(node);
		case 100:
			return new AutoCompleteText(node);
		case 116:
			return new FileBrowserView2(node);
		case 117:
			return new LineItemView(node);
		case 120:
			return new SwitchView(node);
		case 123:
			return new GridView2(node);
		case 124:
			return new TabBarView(node);
		case 127:
			return new RadioInput(node);
		case 134:
			return new RefreshView(node);
		case 137:
			return new AudioRecordView(node);
		case 139:
			return new InstallProgressView(node);
		case 143:
			return new EfontView(node);
		case 150:
		case 154:
			return new NativeComponentView(node);
		case 160:
			return new ImageElement(node);
		case 161:
			return new Marquee(node);
		case 162:
			return new ExmobiWebView(node);
		case 163:
			return new ChartView(node);
		case 164:
			// a map given a Baidu key runs on the Baidu map, any other on AMap
			return node.getAttributes().getString(739, "").length() > 0 ? new ViewPageCallback(node) : new GaodeMapView(node);
		case 165:
			return new CarouselView(node);
		case 166:
			return new ListView2(node);
		case 167:
			return new GpsView(node);
		case 168:
			return new GifImgView(node);
		case 169:
			return new ImageMapView(node);
		case 170:
			return new SignatureView(node);
		case 171:
			return new ColumnChartView(node);
		case 174:
			// The charts' preview pages write <report type="curvechart|columnchart" ispreview="true">.
			String report = node.getAttributes().getString(204, "").trim();
			if (report.equalsIgnoreCase("columnchart")) {
				return new ColumnChartView(node);
			}
			return report.equalsIgnoreCase("curvechart") ? new ChartView(node) : new BlockView(node);
		case 172:
			return new PullRefreshContainer2(node);
		default:
			return new BlockView(node);
		}
	}

	// An input tag renders by its type attribute; text, password and unknown types are text inputs.
	private static HtmlView2 createInput(HtmlNode node) {
		String type = node.getAttributes().getString(204, "").trim().toLowerCase();
		if (type.equals("button") || type.equals("submit") || type.equals("reset")) {
			return new ButtonElement(node);
		} else if (type.equals("checkbox")) {
			return new CheckBox(node);
		} else if (type.equals("radio")) {
			return new RadioInput(node);
		} else if (type.equals("date")) {
			return new DateView(node);
		} else if (type.equals("time")) {
			return new TimeView(node);
		} else if (type.equals("file")) {
			return new FileChooserView(node);
		} else if (type.equals("camera")) {
			return new CameraView(node);
		} else if (type.equals("decode") || type.equals("hwscandecode")) {
			return new DecodeView(node);
		} else if (type.equals("record")) {
			return new AudioRecordView(node);
		} else if (type.equals("autocompletetext")) {
			return new AutoCompleteText(node);
		} else if (type.equals("printer")) {
			return new BluetoothView(node);
		} else if (type.equals("gps")) {
			return new GpsView(node);
		} else if (type.equals("switch")) {
			return new SwitchView(node);
		}
		return new InputView(node);
	}
}
