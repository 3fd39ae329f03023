package com.welmerex.gaea.client.html.js;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.json.JsonParser;

/**
 * A page's script engine: one Rhino context (interpreted, optimization level -1 as Android needs)
 * and one global scope, the page's {@link JSWindowValue}. It defines the script object classes,
 * runs the page's script blocks and event handler strings, and calls back the functions that the
 * code keeps.
 */
public class JScript {

	private static final String TAG = "JScript";

	/**
	 * The script classes that page scripts construct by name, e.g. {@code new JSCacheValue()}; each
	 * is built with its (JSWindowValue, Object[]), (JSWindowValue) or () constructor.
	 */
	private static final Class<?>[] SCRIPT_CLASSES = { JSUtil2.class, JSCacheValue.class,
			JSDbCipher.class, JSDateBaseValue.class, JSImageUtil.class, JSImageChoiceValue.class,
			JSBgServiceUtil.class, JSAjaxValue.class, JSFormSubmitValue.class,
			JSDirectAjaxValue.class, JSDirectFormSubmitValue.class, JSDirectDownloadValue.class,
			JSAudioPlayerValue.class, WebRequestHolder.class, JSWeixinInfo.class,
			JSWeixinUtil.class, JSWeiboInfo.class, JSCameraWindowHolder.class, JSDecodeUtil.class,
			JSUppayUtil.class, JSHwCardUtil.class, JSFileChoiceValue.class };

	private static final ContextFactory factory = new ContextFactory();

	/** The shared scope used for JSON made outside any page. */
	private static ScriptableObject sharedScope;

	private static Handler uiHandler;

	/** The context every call of this page runs in. */
	public JSContext js_context_;

	private HtmlPage2 page_;

	private JSWindowValue window_;

	/** Script-visible prototypes built for each Java class. */
	private HashMap<Class<?>, Scriptable> prototypes = new HashMap<Class<?>, Scriptable>();

	/** Script objects this engine handed to scripts; they are told when the page goes away. */
	private ArrayList<ScriptableObject> created = new ArrayList<ScriptableObject>();

	private boolean destroyed;

	public JScript(HtmlPage2 page) {
		this.page_ = page;
		this.js_context_ = new JSContext(factory, this);
		js_context_.setOptimizationLevel(-1);
		js_context_.setLanguageVersion(Context.VERSION_ES6);
		this.window_ = new JSWindowValue(page, this);
		Context cx = enter();
		try {
			cx.initStandardObjects(window_, false);
			window_.defineProperty("window", window_, ScriptableObject.READONLY);
			window_.defineProperty("document", window_, ScriptableObject.READONLY);
			window_.setPrototype(prototypeOf(JSWindowValue.class));
			for (int i = 0; i < SCRIPT_CLASSES.length; i++) {
				Class<?> cls = SCRIPT_CLASSES[i];
				JSClassConstructor ctor = new JSClassConstructor(this, cls);
				window_.defineProperty(scriptName(cls), ctor, ScriptableObject.DONTENUM);
				if (!ScriptableObject.hasProperty(window_, cls.getSimpleName())) {
					window_.defineProperty(cls.getSimpleName(), ctor, ScriptableObject.DONTENUM);
				}
				if (cls == JSUtil2.class) {
					// JSUtil2 is the object the code also calls JSUtil.
					window_.defineProperty("JSUtil", ctor, ScriptableObject.DONTENUM);
				}
			}
		} finally {
			Context.exit();
		}
	}

	public JSContext getContext() {
		return js_context_;
	}

	public JSWindowValue getWindowValue() {
		return window_;
	}

	public HtmlPage2 getPage() {
		return page_;
	}

	public Scriptable getScope() {
		return window_;
	}

	/**
	 * Runs a block of page script in the page scope.
	 * 
	 * @param rethrow
	 *            true lets a script error reach the caller; false logs it and answers false
	 * @return whether the script ran without error
	 */
	public synchronized boolean parseScript(String script, boolean rethrow) {
		if (script == null || destroyed) {
			return false;
		}
		Context cx = enter();
		try {
			cx.evaluateString(window_, script, pageName(), 1, null);
			return true;
		} catch (RuntimeException e) {
			if (rethrow) {
				throw e;
			}
			report("parseScript", e);
			return false;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Runs a script string such as an onclick attribute, e.g. "doSave('a')", and returns its value.
	 */
	public synchronized Object callJSFunction(String script) {
		if (script == null || script.length() == 0 || destroyed) {
			return null;
		}
		String source = script;
		if (source.startsWith("javascript:")) {
			source = source.substring(11);
		} else if (source.startsWith("script:")) {
			source = source.substring(7);
		}
		Context cx = enter();
		try {
			return toJava(cx.evaluateString(window_, source, pageName(), 1, null));
		} catch (RuntimeException e) {
			report(script, e);
			return null;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Calls the global function of that name with the arguments; a name that is not a function is
	 * run as script.
	 */
	public synchronized Object callJSFunction(String name, Object[] args) {
		if (name == null || name.length() == 0 || destroyed) {
			return null;
		}
		Object f = ScriptableObject.getProperty(window_, name.trim());
		if (f instanceof Function) {
			return callJSFunction((Function) f, args);
		}
		return callJSFunction(name);
	}

	/** Calls a function that the code kept, with this page's window as its this. */
	public synchronized Object callJSFunction(Function function, Object[] args) {
		if (function == null || destroyed) {
			return null;
		}
		Context cx = enter();
		try {
			Object[] jsArgs = args == null ? ScriptRuntime.emptyArgs : new Object[args.length];
			for (int i = 0; i < jsArgs.length; i++) {
				jsArgs[i] = toScript(cx, args[i]);
			}
			return toJava(function.call(cx, window_, window_, jsArgs));
		} catch (RuntimeException e) {
			report("callJSFunction", e);
			return null;
		} finally {
			Context.exit();
		}
	}

	/** Runs a script string on the main thread. */
	public void callUIJSFunction(final String script) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callJSFunction(script);
			return;
		}
		ui().post(new Runnable() {
			public void run() {
				callJSFunction(script);
			}
		});
	}

	/** Calls a kept function on the main thread. */
	public void callUIJSFunction(final Function function, final Object[] args) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callJSFunction(function, args);
			return;
		}
		ui().post(new Runnable() {
			public void run() {
				callJSFunction(function, args);
			}
		});
	}

	/** The page is gone: each script object it made lets go of what it holds. */
	public synchronized void onDestroyed() {
		destroyed = true;
		for (int i = 0; i < created.size(); i++) {
			ScriptableObject obj = created.get(i);
			try {
				if (obj instanceof JSScriptValue) {
					((JSScriptValue) obj).onDestroy();
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "onDestroyed(): " + e.getMessage());
			}
		}
		created.clear();
		prototypes.clear();
		window_.onDestroy();
	}

	/**
	 * Calls a kept function through the engine of the page it was made in (its top-level scope);
	 * false when that page's script is gone.
	 */
	public static boolean call(Function function, Object[] args) {
		if (function == null) {
			return false;
		}
		Scriptable top = ScriptableObject.getTopLevelScope(function);
		JScript engine = top instanceof JSWindowValue ? ((JSWindowValue) top).getScript() : null;
		if (engine == null) {
			return false;
		}
		engine.callUIJSFunction(function, args);
		return true;
	}

	/** JSON text of a script value (JSON.stringify), or null for undefined. */
	public static String jsonToString(Object value) {
		Context cx = factory.enterContext();
		try {
			cx.setOptimizationLevel(-1);
			Object s = NativeJSON.stringify(cx, shared(cx), value, null, null);
			return s instanceof String ? (String) s : null;
		} finally {
			Context.exit();
		}
	}

	/** A script object parsed from JSON text (JSON.parse); bad JSON gives the text itself. */
	public static Object parseJson(String json) {
		if (json == null) {
			return null;
		}
		Context cx = factory.enterContext();
		try {
			cx.setOptimizationLevel(-1);
			return new JsonParser(cx, shared(cx)).parseValue(json);
		} catch (JsonParser.ParseException e) {
			Log.e(TAG, "parseJson(): " + e.getMessage());
			return json;
		} finally {
			Context.exit();
		}
	}

	private static synchronized Scriptable shared(Context cx) {
		if (sharedScope == null) {
			sharedScope = cx.initStandardObjects();
		}
		return sharedScope;
	}

	private static synchronized Handler ui() {
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		return uiHandler;
	}

	Context enter() {
		return factory.enterContext(js_context_);
	}

	private String pageName() {
		return page_ != null && page_.pageUrl != null ? page_.pageUrl : "page";
	}

	private void report(String what, RuntimeException e) {
		String msg = e instanceof RhinoException ? ((RhinoException) e).details() + " (line "
				+ ((RhinoException) e).lineNumber() + ")" : String.valueOf(e);
		Log.e(TAG, what + ": " + msg);
	}

	/** The name under which page scripts construct a script class: its getClassName(). */
	static String scriptName(Class<?> cls) {
		try {
			return ((ScriptableObject) cls.newInstance()).getClassName();
		} catch (Exception e) {
			return cls.getSimpleName();
		}
	}

	/**
	 * Gives a Java value to script: script objects made in Java get this page's scope and their
	 * class prototype, Java strings and numbers pass as they are.
	 */
	Object toScript(Context cx, Object value) {
		if (value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Function) {
			return value;
		}
		if (value instanceof Character) {
			return String.valueOf(value);
		}
		if (value instanceof ScriptableObject) {
			adopt((ScriptableObject) value);
			return value;
		}
		if (value instanceof Scriptable) {
			return value;
		}
		return cx.getWrapFactory().wrap(cx, window_, value, null);
	}

	/** Sets scope and prototype on an object that Java made without them, and on its items. */
	void adopt(ScriptableObject obj) {
		if (obj.getParentScope() != null && obj.getPrototype() != null) {
			return;
		}
		if (obj instanceof NativeArray) {
			ScriptRuntime.setBuiltinProtoAndParent(obj, window_, TopLevel.Builtins.Array);
			Object[] ids = obj.getIds();
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] instanceof Integer) {
					Object item = obj.get(((Integer) ids[i]).intValue(), obj);
					if (item instanceof ScriptableObject) {
						adopt((ScriptableObject) item);
					}
				}
			}
			return;
		}
		if (obj instanceof NativeObject) {
			ScriptRuntime.setBuiltinProtoAndParent(obj, window_, TopLevel.Builtins.Object);
			return;
		}
		if (obj.getParentScope() == null) {
			obj.setParentScope(window_);
		}
		if (obj.getPrototype() == null) {
			obj.setPrototype(prototypeOf(obj.getClass()));
		}
		if (!created.contains(obj)) {
			created.add(obj);
		}
	}

	private Object toJava(Object value) {
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		if (value == Undefined.instance) {
			return null;
		}
		return value;
	}

	/**
	 * The prototype of a script class: each public jsFunction_x method becomes function x, each
	 * jsGet_x / jsSet_x pair the property x.
	 */
	synchronized Scriptable prototypeOf(Class<?> cls) {
		Scriptable proto = prototypes.get(cls);
		if (proto != null) {
			return proto;
		}
		Context cx = enter();
		try {
			NativeObject p = new NativeObject();
			ScriptRuntime.setBuiltinProtoAndParent(p, window_, TopLevel.Builtins.Object);
			prototypes.put(cls, p);
			HashMap<String, Method> getters = new HashMap<String, Method>();
			HashMap<String, Method> setters = new HashMap<String, Method>();
			Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				String name = m.getName();
				if (java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
					continue;
				}
				if (name.startsWith("jsFunction_")) {
					String jsName = name.substring(11);
					if (!ScriptableObject.hasProperty(p, jsName)) {
						p.defineProperty(jsName, new JSMethod(this, m, jsName), ScriptableObject.DONTENUM);
					}
				} else if (name.startsWith("jsGet_") && m.getParameterTypes().length == 0) {
					getters.put(name.substring(6), m);
				} else if (name.startsWith("jsSet_") && m.getParameterTypes().length == 1) {
					setters.put(name.substring(6), m);
				}
			}
			ArrayList<String> names = new ArrayList<String>(getters.keySet());
			for (String name : setters.keySet()) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
			for (int i = 0; i < names.size(); i++) {
				String name = names.get(i);
				ScriptableObject desc = (ScriptableObject) cx.newObject(window_);
				Method getter = getters.get(name);
				Method setter = setters.get(name);
				if (getter != null) {
					desc.put("get", desc, new JSMethod(this, getter, name));
				}
				if (setter != null) {
					desc.put("set", desc, new JSMethod(this, setter, name));
				}
				desc.put("configurable", desc, Boolean.TRUE);
				p.defineOwnProperty(cx, name, desc);
			}
			return p;
		} finally {
			Context.exit();
		}
	}

	/** Converts a script argument to the Java type a script method takes. */
	static Object toParam(Object value, Class<?> type) {
		if (value instanceof Wrapper && !(value instanceof Scriptable && type.isInstance(value))) {
			value = ((Wrapper) value).unwrap();
		}
		boolean missing = value == null || value == Undefined.instance;
		if (type == String.class) {
			return missing ? null : Context.toString(value);
		}
		if (type == Integer.TYPE || type == Integer.class) {
			return missing ? (type.isPrimitive() ? Integer.valueOf(0) : null) : Integer
					.valueOf(ScriptRuntime.toInt32(value));
		}
		if (type == Long.TYPE || type == Long.class) {
			return missing ? (type.isPrimitive() ? Long.valueOf(0) : null) : Long
					.valueOf((long) Context.toNumber(value));
		}
		if (type == Double.TYPE || type == Double.class) {
			return missing ? (type.isPrimitive() ? Double.valueOf(0) : null) : Double
					.valueOf(Context.toNumber(value));
		}
		if (type == Float.TYPE || type == Float.class) {
			return missing ? (type.isPrimitive() ? Float.valueOf(0) : null) : Float
					.valueOf((float) Context.toNumber(value));
		}
		if (type == Boolean.TYPE || type == Boolean.class) {
			return missing ? (type.isPrimitive() ? Boolean.FALSE : null) : Boolean
					.valueOf(Context.toBoolean(value));
		}
		if (missing) {
			return null;
		}
		if (type.isInstance(value)) {
			return value;
		}
		if (type == Function.class) {
			return null;
		}
		return Context.jsToJava(value, type);
	}

	/** A Java method of a script class seen from script as a function or accessor. */
	static class JSMethod extends BaseFunction {

		private static final long serialVersionUID = 4061436207331524412L;

		private final JScript engine;
		private final Method method;
		private final String name;

		JSMethod(JScript engine, Method method, String name) {
			this.engine = engine;
			this.method = method;
			this.name = name;
			ScriptRuntime.setBuiltinProtoAndParent(this, engine.window_, TopLevel.Builtins.Function);
		}

		@Override
		public String getFunctionName() {
			return name;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Object target = thisObj;
			if (target instanceof Wrapper && !method.getDeclaringClass().isInstance(target)) {
				target = ((Wrapper) target).unwrap();
			}
			if (!method.getDeclaringClass().isInstance(target)) {
				throw ScriptRuntime.typeError(name + " called on a wrong object");
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] params;
			if (types.length == 1 && types[0] == Object[].class) {
				params = new Object[] { args };
			} else {
				params = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					params[i] = toParam(i < args.length ? args[i] : null, types[i]);
				}
			}
			Object result;
			try {
				result = method.invoke(target, params);
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				throw Context.throwAsScriptRuntimeEx(t);
			} catch (IllegalAccessException e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
			if (method.getReturnType() == Void.TYPE) {
				return Undefined.instance;
			}
			return engine.toScript(cx, result);
		}
	}

	/** Builds a script class's Java object for {@code new Name(...)} in page script. */
	static class JSClassConstructor extends BaseFunction {

		private static final long serialVersionUID = -1734553264829950612L;

		private final JScript engine;
		private final Class<?> cls;

		JSClassConstructor(JScript engine, Class<?> cls) {
			this.engine = engine;
			this.cls = cls;
			ScriptRuntime.setBuiltinProtoAndParent(this, engine.window_, TopLevel.Builtins.Function);
			setImmunePrototypeProperty(engine.prototypeOf(cls));
		}

		@Override
		public String getFunctionName() {
			return scriptName(cls);
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return construct(cx, scope, args);
		}

		@Override
		public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
			ScriptableObject obj;
			try {
				obj = newInstance(args);
			} catch (InvocationTargetException e) {
				throw Context.throwAsScriptRuntimeEx(e.getTargetException());
			} catch (Exception e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
			if (obj instanceof JSCtrlValue) {
				((JSCtrlValue) obj).setValue(engine.page_);
			}
			engine.adopt(obj);
			return obj;
		}

		private ScriptableObject newInstance(Object[] args) throws Exception {
			Constructor<?>[] ctors = cls.getConstructors();
			for (int i = 0; i < ctors.length; i++) {
				Class<?>[] types = ctors[i].getParameterTypes();
				if (types.length == 2 && types[0] == JSWindowValue.class && types[1] == Object[].class) {
					return (ScriptableObject) ctors[i].newInstance(engine.window_, args);
				}
			}
			for (int i = 0; i < ctors.length; i++) {
				Class<?>[] types = ctors[i].getParameterTypes();
				if (types.length == 1 && types[0] == JSWindowValue.class) {
					return (ScriptableObject) ctors[i].newInstance(engine.window_);
				}
			}
			return (ScriptableObject) cls.newInstance();
		}
	}
}
