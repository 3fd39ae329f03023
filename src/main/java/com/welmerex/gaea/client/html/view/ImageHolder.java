package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

/**
 * One image slot of a view (an overlay, an icon, a check mark...): where its image comes from and,
 * once loaded, the image itself. A slot either takes a built-in image or a page path; the views
 * read that choice under the names their code grew with, so each name group below holds one value,
 * kept in step by {@link #useSystem}, {@link #usePath} and {@link #useNone}.
 */
public class ImageHolder {

	/** The built-in image is used (one flag under each view's name for it). */
	public boolean isSystem, isLocal, isResource, useDefault, useLocal, usePressedPath, useAssetPath,
			fromRemote, hasAltUrl, hasSelectedSrc, useSelected;

	/** Load path of the built-in image ("R.drawable.name"), under each view's name for it. */
	public String systemPath, localPath, resName, defaultPath, pressedPath, assetPath, remoteUrl,
			altUrl, selectedSrc, selectedPath, defaultSrc;

	/** The built-in image's kind. */
	public ImageKind systemKind;

	/** The slot has no page image to load (one flag under each view's name for it). */
	public boolean noImage, loaded, deferred, pending, failed, isNone, skipDefault, skipLoad, loading,
			isAsync;

	/** The opposite of {@link #noImage}: a page image is to be loaded. */
	public boolean loadRequired;

	/** The slot has an image, built-in or from the page. */
	public boolean enabled, hasImage;

	/** The page's own image path, under each view's name for it. */
	public String path, url, localUrl, src;

	/** The loaded image, under each view's name for it. */
	public Drawable drawable, image, bitmap;

	/** Points the slot at the built-in image of the given kind. */
	public void useSystem(ImageKind kind) {
		String sysPath = kind == null ? null : "R.drawable." + kind.resName;
		setSource(true, sysPath, false, null);
		systemKind = kind;
	}

	/** Points the slot at a page image path. */
	public void usePath(String pagePath) {
		setSource(false, null, false, pagePath);
		systemKind = null;
	}

	/** Marks the slot as having no image at all. */
	public void useNone() {
		setSource(false, null, true, null);
		systemKind = null;
	}

	private void setSource(boolean system, String sysPath, boolean none, String pagePath) {
		isSystem = isLocal = isResource = useDefault = useLocal = usePressedPath = useAssetPath = system;
		fromRemote = hasAltUrl = hasSelectedSrc = useSelected = system;
		systemPath = localPath = resName = defaultPath = pressedPath = assetPath = sysPath;
		remoteUrl = altUrl = selectedSrc = selectedPath = defaultSrc = sysPath;
		noImage = loaded = deferred = pending = failed = isNone = skipDefault = skipLoad = none;
		loading = isAsync = none;
		loadRequired = !none && !system;
		enabled = hasImage = !none;
		path = url = localUrl = src = pagePath;
	}

	/** The path the slot's image loads from: the built-in one or the page's. */
	public String getImagePath() {
		return isSystem ? systemPath : path;
	}

	/** Drops the loaded image. */
	public void release() {
		drawable = null;
		image = null;
		bitmap = null;
	}

	/** Drops the loaded image, as {@link #release()}. */
	public void recycle() {
		release();
	}

	/** Drops the loaded image, as {@link #release()}. */
	public void clear() {
		release();
	}
}
