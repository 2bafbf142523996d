/*
 * Static helpers that read a JPEG or PNG file, add an image or text watermark, scale, resize,
 * crop, grayscale, rotate or flip it, and write the result back in the type its source extension
 * names; other helpers convert any image Jimi can read to another format or make thumbnails. Each
 * operation comes in layers. A String entry point rejects an empty source and turns an empty
 * destination into null. A File overload checks the paths, clamps out-of-range arguments and does
 * the work. A Dir pair walks a directory tree and calls the File overload on each entry. All pixel
 * work goes through one Imaging instance shared by every call and created when the class loads.
 * For the Imaging-based operations a null destination means the source file is overwritten in
 * place, while a non-null one gets its parent directories created just before writing.
 */
package com.belmeto.utility.utils.image;

import com.mullassery.imaging.Imaging;
import com.mullassery.imaging.ImagingFactory;
import com.mullassery.imaging.util.Util;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiReader;
import com.sun.jimi.core.JimiUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;

/**
 * Holds only static members; the private constructor keeps the class from being instantiated.
 */
public class ImageUtil {
    private ImageUtil() {

    }

    /**
     * The single Imaging object used by every read, transform and write below; it is assigned once
     * in the static block and never replaced.
     */
    private static Imaging imaging = null;

    static {
        // Runs once when the class is loaded, before any static method body can execute, so the
        // methods need no lazy setup or null check of their own.
        imaging = ImagingFactory.createImagingInstance();
    }

    /**
     * The nine position codes form a 3x3 grid numbered row by row: position % 3 gives the column
     * (0 left, 1 center, 2 right) and position / 3 gives the row (0 top, 1 center, 2 bottom). For
     * example POS_RIGHTCENTER is 5, which is column 2, row 1. getWaterMarkX groups the cases by
     * column and getWaterMarkY by row in exactly this way.
     */
    public static final int POS_LEFTTOP = 0;

    public static final int POS_CENTERTOP = 1;

    public static final int POS_RIGHTTOP = 2;

    public static final int POS_LEFTCENTER = 3;

    public static final int POS_CENTERCENTER = 4;

    public static final int POS_RIGHTCENTER = 5;

    public static final int POS_LEFTBOTTOM = 6;

    public static final int POS_CENTERBOTTOM = 7;

    public static final int POS_RIGHTBOTTOM = 8;

    /**
     * Extensions, compared after upper-casing, that isValidByExt accepts and that getTypeByExt
     * maps to the type name JPEG.
     */
    private static final String[] JPEG_EXTS = new String[] { "JPG", "JPEG",
            "JPE", "JFIF" };

    /**
     * The one extension, compared after upper-casing, that isValidByExt accepts and getTypeByExt
     * maps to the type name PNG.
     */
    private static final String[] PNG_EXTS = new String[] { "PNG" };

    /**
     * Returns true only when the text after the last dot, upper-cased, matches an entry of
     * JPEG_EXTS or PNG_EXTS, so "photo.Jpeg" passes and "photo.gif" fails. With no dot at all,
     * lastIndexOf gives -1, the substring starts at 0 and the whole name is tested, so a file
     * named "png" passes. Every Imaging-based File method uses this as its gate and returns
     * silently when it fails, which is how the directory walkers skip non-image files.
     */
    private static boolean isValidByExt(File f) {
        String name = f.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1, name.length());
        // A name ending in a dot, such as "image.", leaves an empty extension, which is rejected
        // here before either loop runs.
        if (ext == null || "".equals(ext)) {
            return false;
        }
        ext = ext.toUpperCase();

        for (int i = 0; i < JPEG_EXTS.length; i++) {
            if (ext.equals(JPEG_EXTS[i])) {
                return true;
            }
        }

        for (int i = 0; i < PNG_EXTS.length; i++) {
            if (ext.equals(PNG_EXTS[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Parses the extension the same way as isValidByExt, but returns the type name handed to
     * imaging.write: "JPEG" for any JPEG_EXTS match, "PNG" for the PNG match, and an empty string
     * otherwise. Its callers only reach it after isValidByExt has passed. Because the type follows
     * the source's extension, a destination named with a different extension still receives data
     * in the source's type.
     */
    private static String getTypeByExt(File f) {
        String name = f.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1, name.length());
        if (ext == null || "".equals(ext)) {
            return "";
        }
        ext = ext.toUpperCase();

        for (int i = 0; i < JPEG_EXTS.length; i++) {
            if (ext.equals(JPEG_EXTS[i])) {
                return "JPEG";
            }
        }

        for (int i = 0; i < PNG_EXTS.length; i++) {
            if (ext.equals(PNG_EXTS[i])) {
                return "PNG";
            }
        }

        return "";
    }

    /**
     * add watermark
     * 
     * @param src
     *            The source file location
     * @param watermark
     *            The watermark file location
     * @param dest
     *            The destinate file location
     * @param position
     *            The watermark position
     * @param leftMargin
     *            The left margin
     * @param topMargin
     *            The top margin
     * @param rightMargin
     *            The right margin
     * @param bottomMargin
     *            The bottom margin
     * @param transparency
     *            The transparency (0-255)
     */
    public static void imageWatermark(String src, String watermark,
            String dest, int position, int leftMargin, int topMargin,
            int rightMargin, int bottomMargin, int transparency) {
        // An empty src or watermark path throws at once, whereas an empty dest is accepted and
        // handled below.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }
        if (watermark == null || "".equals(watermark)) {
            throw new IllegalArgumentException(
                    "the watermark parameter is empty!");
        }

        File destf = null;
        // Both null and an empty string become a null File, which the File overload reads as
        // "write the result over src".
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        imageWatermark(new File(src), new File(watermark), destf, position,
                leftMargin, topMargin, rightMargin, bottomMargin, transparency);
    }

    /**
     * Computes the left edge of the watermark for the column encoded in position. Margins outside
     * 0..source width are first reset to 0. The left column uses leftMargin as x. The center
     * column subtracts half widths. The right column puts the watermark's right edge rightMargin
     * pixels from the source's right edge. Example: a source 800 wide, a watermark 200 wide and
     * rightMargin 10 give 800 - 200 - 10 = 590, and the center gives 400 - 100 = 300. A watermark
     * wider than the source yields a negative x.
     */
    private static int getWaterMarkX(BufferedImage srcImage,
            BufferedImage watermarkImage, int position, int leftMargin,
            int topMargin, int rightMargin, int bottomMargin) {

        int x = 0;

        // refine margin
        if (leftMargin < 0 || leftMargin > srcImage.getWidth()) {
            // Only the local copy changes; Java passes the int by value, so the caller still hands
            // the raw margins to getWaterMarkY afterwards.
            leftMargin = 0;
        }

        if (rightMargin < 0 || rightMargin > srcImage.getWidth()) {
            rightMargin = 0;
        }

        // compute x position
        switch (position) {
        case POS_LEFTTOP:
        case POS_LEFTCENTER:
        case POS_LEFTBOTTOM:
            x = leftMargin;
            break;
        case POS_CENTERTOP:
        case POS_CENTERCENTER:
        case POS_CENTERBOTTOM:
            // Each width is halved with integer division before subtracting, so fractions are
            // dropped separately; for example widths 801 and 201 give 400 - 100 = 300.
            x = (srcImage.getWidth() / 2) - (watermarkImage.getWidth() / 2);
            break;
        case POS_RIGHTTOP:
        case POS_RIGHTCENTER:
        case POS_RIGHTBOTTOM:
            x = srcImage.getWidth() - watermarkImage.getWidth() - rightMargin;
            break;
        // imageWatermark clamps position to 0..8 before calling, so this branch is not taken from
        // there; any other value would leave x at 0.
        default:
            break;
        }

        return x;
    }

    /**
     * Mirror of getWaterMarkX for the row: the top row uses topMargin, the center row subtracts
     * half heights, and the bottom row puts the watermark's lower edge bottomMargin pixels above
     * the source's bottom. Top and bottom margins outside 0..source height count as 0. Example: a
     * source 600 high, a watermark 100 high and bottomMargin 20 give 600 - 100 - 20 = 480.
     */
    private static int getWaterMarkY(BufferedImage srcImage,
            BufferedImage watermarkImage, int position, int leftMargin,
            int topMargin, int rightMargin, int bottomMargin) {

        int y = 0;

        // refine margin
        if (topMargin < 0 || topMargin > srcImage.getHeight()) {
            // A margin larger than the image height would push the mark off the image, so, like a
            // negative one, it is replaced by 0 rather than by the height.
            topMargin = 0;
        }

        if (bottomMargin < 0 || bottomMargin > srcImage.getHeight()) {
            bottomMargin = 0;
        }

        // compute y position
        switch (position) {
        case POS_LEFTTOP:
        case POS_CENTERTOP:
        case POS_RIGHTTOP:
            y = topMargin;
            break;
        case POS_LEFTCENTER:
        case POS_CENTERCENTER:
        case POS_RIGHTCENTER:
            // With the same 600 and 100 heights, the center row gives 300 - 50 = 250.
            y = srcImage.getHeight() / 2 - watermarkImage.getHeight() / 2;
            break;
        case POS_LEFTBOTTOM:
        case POS_CENTERBOTTOM:
        case POS_RIGHTBOTTOM:
            y = srcImage.getHeight() - watermarkImage.getHeight() - bottomMargin;
            break;
        default:
            break;
        }

        return y;
    }

    /**
     * add watermark
     * 
     * @param src
     *            The source file location
     * @param watermark
     *            The watermark file location
     * @param dest
     *            The destinate file location
     * @param position
     *            The watermark position, 0 is left top, 1 is center top, 2 is
     *            right top, 3 is left center, 4 is center center, 5 is right
     *            center, 6 is left bottom, 7 is center bottom, 8 is right
     *            bottom
     * @param leftMargin
     *            The left margin
     * @param topMargin
     *            The top margin
     * @param rightMargin
     *            The right margin
     * @param bottomMargin
     *            The bottom margin
     * @param transparency
     *            The transparency (0-255)
     */
    public static void imageWatermark(File src, File watermark, File dest,
            int position, int leftMargin, int topMargin, int rightMargin,
            int bottomMargin, int transparency) {
        // Missing or directory inputs throw. A wrong extension on either image instead returns
        // without reading or writing anything, which lets imageWatermarkDir hand over every file
        // in a tree and have the non-image ones skipped quietly.
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        // The watermark is checked for existence before either extension check, so a missing
        // watermark throws even when src has an unsupported extension.
        if (watermark.exists() == false || watermark.isDirectory()) {
            throw new IllegalArgumentException(
                    "the watermark parameter is invalid(not exists or is a directory):"
                            + watermark.getAbsolutePath());
        }

        if (isValidByExt(src) == false) {
            return;
        }

        if (isValidByExt(watermark) == false) {
            return;
        }

        // A dest that does not exist yet is fine; only an existing directory is refused, since the
        // result must be written as a file.
        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // refine position
        if (position < POS_LEFTTOP || position > POS_RIGHTBOTTOM) {
            // Any out-of-range position falls back to the middle of the image, so for example 9 or
            // -1 both become 4.
            position = POS_CENTERCENTER;
        }

        // refine transparency
        if (transparency < 0 || transparency > 255) {
            // An out-of-range value falls back to 100 rather than to the nearer end of the range;
            // values inside 0..255 reach addTransparency unchanged.
            transparency = 100;
        }

        // read source image
        BufferedImage srcImage = imaging.read(src);
        // Both images are read before placement. The coordinates below are computed from the
        // watermark image returned by addTransparency, not from the one read here.
        BufferedImage watermarkImage = imaging.read(watermark);

        // add transparency
        watermarkImage = imaging.addTransparency(watermarkImage, transparency);

        // compute x and y position
        int x = getWaterMarkX(srcImage, watermarkImage, position, leftMargin,
                topMargin, rightMargin, bottomMargin);

        // Gets the same clamped position and raw margins as the x call; each helper only reads the
        // margins for its own axis.
        int y = getWaterMarkY(srcImage, watermarkImage, position, leftMargin,
                topMargin, rightMargin, bottomMargin);

        // add watermark
        BufferedImage destImage = imaging.overlay(srcImage, watermarkImage, x,
                y);

        // write image
        String type = getTypeByExt(src);
        // With no dest the overlaid image overwrites src at its absolute path. Otherwise the
        // destination's parent directories are created first, so writing into a folder that does
        // not exist yet works.
        if (dest == null) {
            imaging.write(destImage, src.getAbsolutePath(), type, 0.0f);
        } else {
            // getAbsoluteFile makes sure getParentFile is not null even for a bare relative name
            // such as "out.jpg", whose parent then becomes the working directory.
            dest.getAbsoluteFile().getParentFile().mkdirs();
            imaging.write(destImage, dest.getAbsolutePath(), type, 0.0f);
        }
    }

    /**
     * add watermark
     * 
     * @param src
     *            The source directory
     * @param watermark
     *            The watermark file location
     * @param dest
     *            The destinate directory
     * @param position
     *            The watermark position
     * @param leftMargin
     *            The left margin
     * @param topMargin
     *            The top margin
     * @param rightMargin
     *            The right margin
     * @param bottomMargin
     *            The bottom margin
     * @param transparency
     *            The transparency (0-255)
     */
    public static void imageWatermarkDir(String src, String watermark,
            String dest, int position, int leftMargin, int topMargin,
            int rightMargin, int bottomMargin, int transparency) {
        // Same parameter handling as the single-file String overload: empty src or watermark
        // throws, while an empty dest becomes null, meaning each image in the tree is overwritten
        // in place.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }
        if (watermark == null || "".equals(watermark)) {
            throw new IllegalArgumentException(
                    "the watermark parameter is empty!");
        }

        File destf = null;
        // A null destf carries through the whole recursion, so no mirror directory is created
        // anywhere.
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        imageWatermarkDir(new File(src), new File(watermark), destf, position,
                leftMargin, topMargin, rightMargin, bottomMargin, transparency);
    }

    /**
     * add watermark
     * 
     * @param src
     *            The source directory
     * @param watermark
     *            The watermark file location
     * @param dest
     *            The destinate directory
     * @param position
     *            The watermark position
     * @param leftMargin
     *            The left margin
     * @param topMargin
     *            The top margin
     * @param rightMargin
     *            The right margin
     * @param bottomMargin
     *            The bottom margin
     * @param transparency
     *            The transparency (0-255)
     */
    public static void imageWatermarkDir(File src, File watermark, File dest,
            int position, int leftMargin, int topMargin, int rightMargin,
            int bottomMargin, int transparency) {
        // Here src must be an existing directory. A watermark with an unsupported extension throws
        // instead of returning, so a bad watermark fails once up front rather than being skipped
        // quietly for each file in the tree.
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }

        if (watermark.exists() == false || watermark.isDirectory()) {
            throw new IllegalArgumentException(
                    "the watermark parameter is invalid(not exists or is a directory):"
                            + watermark.getAbsolutePath());
        }

        if (isValidByExt(watermark) == false) {
            throw new IllegalArgumentException(
                    "the watermark parameter is invalid format:"
                            + watermark.getAbsolutePath());
        }

        // A dest that exists as a plain file cannot hold the mirrored tree and is refused; a dest
        // that does not exist yet is accepted and comes into being as subdirectories and files are
        // written under it.
        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        // refine position
        if (position < POS_LEFTTOP || position > POS_RIGHTBOTTOM) {
            // Clamped once here so each recursive and per-file call receives values that are
            // already in range; imageWatermark applies the same rules again without changing them.
            position = POS_CENTERCENTER;
        }

        // refine transparency
        if (transparency < 0 || transparency > 255) {
            transparency = 100;
        }

        // Only the direct children are listed; recursion into each subdirectory covers deeper
        // levels, and entries are handled in whatever order listFiles returns them.
        File[] list = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                // With no dest the recursion keeps dest null so images are changed in place. With
                // a dest the subdirectory is mirrored by name and created up front, even if it
                // ends up holding no images.
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    anodest.mkdirs();
                }

                imageWatermarkDir(list[i], watermark, anodest, position,
                        leftMargin, topMargin, rightMargin, bottomMargin,
                        transparency);
            } else if (list[i].isFile()) {
                File anodest = null;
                // The output keeps the source file's name inside the mirrored directory. Non-image
                // files reach imageWatermark and are stopped by its extension check, so nothing is
                // written for them.
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                imageWatermark(list[i], watermark, anodest, position,
                        leftMargin, topMargin, rightMargin, bottomMargin,
                        transparency);

            }
        }
    }

    /**
     * add text watermark
     * 
     * @param src
     *            The source file
     * @param text
     *            The text
     * @param dest
     *            The destinate file
     * @param x
     *            The x
     * @param y
     *            The y
     * @param rightMargin
     *            The right margin
     * @param font
     *            The font
     * @param color
     *            The color
     */
    public static void textWatermark(String src, String text, String dest,
            int x, int y, int rightMargin, Font font, Color color) {

        // An empty text is not an error here: the call returns before any File is built, whereas
        // an empty src throws.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        if (text == null || "".equals(text)) {
            return;
        }

        File destf = null;
        // As with the other entry points, an empty or null dest becomes null, so the source image
        // itself is rewritten.
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        textWatermark(new File(src), text, destf, x, y, rightMargin, font,
                color);
    }

    /**
     * add text watermark
     * 
     * @param src
     *            The source file
     * @param text
     *            The text
     * @param dest
     *            The destinate file
     * @param x
     *            The x
     * @param y
     *            The y
     * @param rightMargin
     *            The right margin
     * @param font
     *            The font
     * @param color
     *            The color
     */
    public static void textWatermark(File src, String text, File dest, int x,
            int y, int rightMargin, Font font, Color color) {
        // The order of checks decides which outcome a caller sees. A missing src throws even when
        // text is empty. An empty text returns before the extension and dest checks, so in that
        // case a dest directory is not reported.
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        if (text == null || "".equals(text)) {
            return;
        }

        if (isValidByExt(src) == false) {
            return;
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // read source image
        BufferedImage srcImage = imaging.read(src);

        // refine x,y and right margin
        if (x < 0 || x > srcImage.getWidth()) {
            // Coordinates outside the image fall back to 50 pixels from the left or top; for
            // example x = 2000 on a 1000-wide image becomes 50, while x equal to the width is
            // kept.
            x = 50;
        }
        if (y < 0 || y > srcImage.getHeight()) {
            y = 50;
        }
        if (rightMargin < 0 || rightMargin > srcImage.getWidth()) {
            // rightMargin sets the right limit passed to textOverlay as width minus margin; a
            // margin of 50 on a 1000-wide image gives 950. A margin outside 0..width also falls
            // back to 50.
            rightMargin = 50;
        }

        // refine font and color
        if (font == null) {
            // Defaults used when the caller passes null: a bold 48-point font of the "dialoginput"
            // family, and blue for the text colour.
            font = new Font("dialoginput", Font.BOLD, 48);
        }
        if (color == null) {
            color = Color.blue;
        }

        // add text watermark
        BufferedImage textImage = imaging.textOverlay(srcImage, text, x, y,
                srcImage.getWidth() - rightMargin, font, color, true);

        // write image
        String type = getTypeByExt(src);
        // The type written comes from the source's extension, so a PNG source stays PNG even when
        // dest is named differently; a non-null dest first gets its parent directories created.
        if (dest == null) {
            imaging.write(textImage, src.getAbsolutePath(), type, 0.0f);
        } else {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            imaging.write(textImage, dest.getAbsolutePath(), type, 0.0f);
        }
    }

    /**
     * add text watermark
     * 
     * @param src
     *            The source directory
     * @param text
     *            The text
     * @param dest
     *            The destinate directory
     * @param x
     *            The x
     * @param y
     *            The y
     * @param rightMargin
     *            The right margin
     * @param font
     *            The font
     * @param color
     *            The color
     */
    public static void textWatermarkDir(String src, String text, String dest,
            int x, int y, int rightMargin, Font font, Color color) {

        // Same checks as the single-file text entry point. An empty text returns before src is
        // turned into a File, so no directory is scanned and no exception is raised for a missing
        // src.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        if (text == null || "".equals(text)) {
            return;
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        textWatermarkDir(new File(src), text, destf, x, y, rightMargin, font,
                color);
    }

    /**
     * add text watermark
     * 
     * @param src
     *            The source directory
     * @param text
     *            The text
     * @param dest
     *            The destinate directory
     * @param x
     *            The x
     * @param y
     *            The y
     * @param rightMargin
     *            The right margin
     * @param font
     *            The font
     * @param color
     *            The color
     */
    public static void textWatermarkDir(File src, String text, File dest,
            int x, int y, int rightMargin, Font font, Color color) {
        // Unlike imageWatermarkDir, this method does not settle coordinates, font or colour. Each
        // file's textWatermark call refines them against that file's own size, so the same x can
        // fall back to 50 for a small image and be kept for a large one.
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }

        if (text == null || "".equals(text)) {
            return;
        }

        // Only an existing plain file is refused as dest; a missing one is built up as the tree is
        // mirrored.
        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        // Files without a JPEG or PNG extension pass through textWatermark without effect, but
        // when dest is given the mirrored subdirectories are still created.
        File[] list = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                // A null dest stays null in the recursion, so every image in the tree is
                // watermarked in place.
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    anodest.mkdirs();
                }

                textWatermarkDir(list[i], text, anodest, x, y, rightMargin,
                        font, color);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                textWatermark(list[i], text, anodest, x, y, rightMargin, font,
                        color);
            }
        }
    }

    // resize
    // 按照给出的比率对图片进行缩放
    public static void scale(String src, String dest, float xScale, float yScale) {
        // Only the path strings are validated here; the scale factors are passed through unchanged
        // for the File overload to clamp.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        scale(new File(src), destf, xScale, yScale);
    }

    /**
     * Scales the image by a separate factor per axis through imaging.scale and writes it in its
     * source type. A missing or directory src throws, while a non-JPEG/PNG extension returns
     * silently.
     */
    public static void scale(File src, File dest, float xScale, float yScale) {
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        if (isValidByExt(src) == false) {
            return;
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // refine scale
        if (xScale < 0) {
            // Negative factors become 0.5 and factors above 5 become 2.5, while 0 and 5 themselves
            // pass unchanged. Example: xScale 7 becomes 2.5, xScale -1 becomes 0.5 and xScale 5
            // stays 5.
            xScale = (float) 0.5;
        } else if (xScale > 5) {
            xScale = (float) 2.5;
        }

        if (yScale < 0) {
            yScale = (float) 0.5;
        } else if (yScale > 5) {
            yScale = (float) 2.5;
        }

        // read source image
        BufferedImage srcImage = imaging.read(src);

        // scale image
        BufferedImage sacleImage = imaging.scale(srcImage, xScale, yScale);

        // write image
        String type = getTypeByExt(src);
        // Writes over src when no dest was given; otherwise the destination's directories are
        // created first.
        if (dest == null) {
            imaging.write(sacleImage, src.getAbsolutePath(), type, 0.0f);
        } else {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            imaging.write(sacleImage, dest.getAbsolutePath(), type, 0.0f);
        }
    }

    public static void scaleDir(String src, String dest, float xScale,
            float yScale) {
        // An empty dest again becomes null, so scaleDir rewrites each image of the tree in place.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        scaleDir(new File(src), destf, xScale, yScale);
    }

    /**
     * Walks the tree like the other Dir methods. The factors are passed unchanged and clamped by
     * scale for each file, so the directory walk itself never rejects them.
     */
    public static void scaleDir(File src, File dest, float xScale, float yScale) {
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }

        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        File[] list = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                // Mirrored subdirectories are created before recursing, so the recursive call
                // finds its own dest already present.
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    anodest.mkdirs();
                }

                scaleDir(list[i], anodest, xScale, yScale);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                // Each file keeps its name in the mirrored directory; non-image files are skipped
                // by scale's extension check.
                scale(list[i], anodest, xScale, yScale);
            }
        }
    }

    // 把图片调整到给出的高度和宽度，是否保持原有比例
    /**
     * @param src
     *            The source file
     * @param dest
     *            The destinate file
     * @param width
     *            The width of the destinate image, negative means half of the
     *            source width
     * @param height
     *            The height of the destinate image, negative means half of the
     *            source height
     * @param bestfit
     *            Retain the ratio
     */
    public static void resize(String src, String dest, int width, int height,
            boolean bestfit) {
        // The width and height are not checked here, because their limits depend on the image
        // size, which is only known after reading.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        resize(new File(src), destf, width, height, bestfit);
    }

    /**
     * @param src
     *            The source file
     * @param dest
     *            The destinate file
     * @param width
     *            The width of the destinate image, negative means half of the
     *            source width
     * @param height
     *            The height of the destinate image, negative means half of the
     *            source height
     * @param bestfit
     *            Retain the ratio
     */
    public static void resize(File src, File dest, int width, int height,
            boolean bestfit) {
        // Resizes to the requested width and height through imaging.resize, with bestfit passed
        // straight through. The image is read before clamping because the limits are expressed in
        // terms of its size.
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        if (isValidByExt(src) == false) {
            return;
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // read source image
        BufferedImage srcImage = imaging.read(src);

        // refine width and height
        if (width < 0) {
            // A negative size means half the source. Anything beyond five times the source is cut
            // to two and a half times. Example: a 400-wide source with width 2500 exceeds 2000 and
            // becomes 1000, and width -1 becomes 200. Width 0 and widths up to 2000 are passed
            // unchanged.
            width = srcImage.getWidth() / 2;
        } else if (width > srcImage.getWidth() * 5) {
            // The cast truncates, so a 301-wide source gives 752 from 752.5.
            width = (int) (srcImage.getWidth() * 2.5);
        }

        if (height < 0) {
            // Height follows the same rules against the source height; a 600-high source with
            // height -5 becomes 300.
            height = srcImage.getHeight() / 2;
        } else if (height > srcImage.getHeight() * 5) {
            height = (int) (srcImage.getHeight() * 2.5);
        }

        // resize image
        BufferedImage resizeImage = imaging.resize(srcImage, width, height,
                bestfit);

        // write image
        String type = getTypeByExt(src);
        // Without a dest the resized image replaces src; otherwise it goes to dest after its
        // parent folders are created.
        if (dest == null) {
            imaging.write(resizeImage, src.getAbsolutePath(), type, 0.0f);
        } else {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            imaging.write(resizeImage, dest.getAbsolutePath(), type, 0.0f);
        }
    }

    public static void resizeDir(String src, String dest, int width,
            int height, boolean bestfit) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        resizeDir(new File(src), destf, width, height, bestfit);
    }

    /**
     * Every file gets the same requested width and height, but negative or oversized values are
     * resolved per file against that file's own dimensions, so the results can differ in size.
     */
    public static void resizeDir(File src, File dest, int width, int height,
            boolean bestfit) {
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }

        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        File[] list = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    // Created eagerly so the mirrored folder exists before the recursive call
                    // checks it.
                    anodest.mkdirs();
                }

                resizeDir(list[i], anodest, width, height, bestfit);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                resize(list[i], anodest, width, height, bestfit);
            }
        }
    }

    // crop

    // 截取图片特定区域
    /**
     * @param src
     *            The source file
     * @param dest
     *            The destinate file
     * @param x
     *            The x
     * @param y
     *            The y
     * @param width
     *            The width
     * @param height
     *            The height
     */
    public static void crop(String src, String dest, int x, int y, int width,
            int height) {
        // Only src is required; coordinates and sizes are settled by the File overload after it
        // knows the image size.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        crop(new File(src), destf, x, y, width, height);
    }

    /**
     * @param src
     *            The source file
     * @param dest
     *            The destinate file
     * @param x
     *            The x
     * @param y
     *            The y
     * @param width
     *            The width
     * @param height
     *            The height
     */
    public static void crop(File src, File dest, int x, int y, int width,
            int height) {
        // Crops the rectangle given by x, y, width and height through imaging.crop, after forcing
        // it into the image in three steps: relocate the origin, bound the size, then trim the
        // size so the rectangle ends inside the image.
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        if (isValidByExt(src) == false) {
            return;
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // read source image
        BufferedImage srcImage = imaging.read(src);

        // refine x,y,width,height
        if (x < 0 || x > srcImage.getWidth()) {
            // An origin outside the image falls back to 50 pixels from the left or top; a value
            // equal to the width or height is kept.
            x = 50;
        }
        if (y < 0 || y > srcImage.getHeight()) {
            y = 50;
        }
        if (width < 0) {
            // A negative width means half the source width; a width beyond the source is cut to
            // the full width.
            width = srcImage.getWidth() / 2;
        } else if (width > srcImage.getWidth()) {
            width = srcImage.getWidth();
        }
        if (height < 0) {
            height = srcImage.getHeight() / 2;
        } else if (height > srcImage.getHeight()) {
            height = srcImage.getHeight();
        }
        if (width + x > srcImage.getWidth()) {
            // Trims the region to the right edge. Example: a 300-wide source with x = 200 and
            // width -1 first gets width 150; then 200 + 150 exceeds 300, so width becomes 100.
            width = srcImage.getWidth() - x;
        }
        if (height + y > srcImage.getHeight()) {
            // Same trim at the bottom. For example a 400-high source with y = 350 and height 100
            // becomes height 50.
            height = srcImage.getHeight() - y;
        }

        // crop image
        BufferedImage cropImage = imaging.crop(srcImage, x, y, width, height);

        // write image
        String type = getTypeByExt(src);
        // The cropped image overwrites src when dest is null, otherwise it is written to dest
        // after creating its folders.
        if (dest == null) {
            imaging.write(cropImage, src.getAbsolutePath(), type, 0.0f);
        } else {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            imaging.write(cropImage, dest.getAbsolutePath(), type, 0.0f);
        }
    }

    public static void cropDir(String src, String dest, int x, int y,
            int width, int height) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        cropDir(new File(src), destf, x, y, width, height);
    }

    /**
     * The same requested rectangle is applied to every image, adjusted by crop's own clamping, so
     * images of different sizes can receive different regions.
     */
    public static void cropDir(File src, File dest, int x, int y, int width,
            int height) {
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }

        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        File[] list = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    // The mirrored subdirectory is made even when the source subdirectory contains
                    // no images.
                    anodest.mkdirs();
                }

                cropDir(list[i], anodest, x, y, width, height);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                crop(list[i], anodest, x, y, width, height);
            }
        }
    }

    // grayscale

    // 黑白图片
    /**
     * @param src
     *            The source file
     * @param dest
     *            The destinate file
     */
    public static void grayscale(String src, String dest) {
        // An empty dest becomes null here as well, so grayscale writes over the source.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        grayscale(new File(src), destf);
    }

    /**
     * @param src
     *            The source file
     * @param dest
     *            The destinate file
     */
    public static void grayscale(File src, File dest) {
        // Converts the image with imaging.grayscale, always passing 1.0, and writes it in the
        // source's type. There are no parameters to clamp, so only the path and extension checks
        // can stop it.
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        if (isValidByExt(src) == false) {
            return;
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // read source image
        BufferedImage srcImage = imaging.read(src);

        // gray image
        BufferedImage grayImage = imaging.grayscale(srcImage, 1.0);

        // write image
        String type = getTypeByExt(src);
        // Without a dest the grey image replaces src; otherwise dest's directories are created
        // before writing.
        if (dest == null) {
            imaging.write(grayImage, src.getAbsolutePath(), type, 0.0f);
        } else {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            imaging.write(grayImage, dest.getAbsolutePath(), type, 0.0f);
        }
    }

    public static void grayscaleDir(String src, String dest) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        grayscaleDir(new File(src), destf);
    }

    /**
     * Mirrors the tree under dest, or converts in place when dest is null; files with other
     * extensions are skipped by grayscale.
     */
    public static void grayscaleDir(File src, File dest) {
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }

        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        File[] list = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    anodest.mkdirs();
                }

                grayscaleDir(list[i], anodest);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                grayscale(list[i], anodest);
            }
        }
    }

    // rotate

    // 把图片旋转给定的角度, degrees 在 [-360, 360] 之间
    public static void rotate(String src, String dest, int degrees) {
        // Angles outside -360..360 return silently here before any File is built. The File
        // overload repeats the test for callers that use it directly.
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        // refine degrees
        if (degrees < -360 || degrees > 360) {
            return;
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        rotate(new File(src), destf, degrees);
    }

    /**
     * Rotates through imaging.rotate after converting the angle with Util.degrees2Radians, and
     * writes the result in the source's type.
     */
    public static void rotate(File src, File dest, int degrees) {
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        // refine degrees
        if (degrees < -360 || degrees > 360) {
            // The range check comes before the extension and dest checks, so an out-of-range angle
            // also skips them; only a missing or directory src can still throw.
            return;
        }

        if (isValidByExt(src) == false) {
            return;
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // read source image
        BufferedImage srcImage = imaging.read(src);

        // rotate image
        BufferedImage rotateImage = imaging.rotate(srcImage,
                Util.degrees2Radians(degrees));

        // write image
        String type = getTypeByExt(src);
        // A null dest means the rotated image overwrites src; otherwise the parent folders of dest
        // are created first.
        if (dest == null) {
            imaging.write(rotateImage, src.getAbsolutePath(), type, 0.0f);
        } else {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            imaging.write(rotateImage, dest.getAbsolutePath(), type, 0.0f);
        }
    }

    /**
     * An empty dest becomes null, so the walk rotates each image in place.
     */
    public static void rotateDir(String src, String dest, int degrees) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        rotateDir(new File(src), destf, degrees);
    }

    /**
     * degrees is not range-checked here. Each file's rotate call returns silently when the angle
     * is out of range, so the tree is still walked and the mirrored subdirectories are still
     * created.
     */
    public static void rotateDir(File src, File dest, int degrees) {
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }

        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        File[] list = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    anodest.mkdirs();
                }

                rotateDir(list[i], anodest, degrees);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                rotate(list[i], anodest, degrees);
            }
        }
    }

    // inverse

    // 把图片以水平或垂直轴反转, axis 反转的轴 0为水平轴，１为垂直轴
    public static final int FLIP_HORIZONTAL = 0;

    /**
     * Axis values passed straight to imaging.flip; flip relies on them being 0 and 1 to
     * bound-check the axis with a single range test.
     */
    public static final int FLIP_VERTICAL = 1;

    /**
     * The axis is not checked here; the File overload replaces an invalid one.
     */
    public static void flip(String src, String dest, int axis) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        flip(new File(src), destf, axis);
    }

    /**
     * Flips the image about the chosen axis through imaging.flip and writes it in the source's
     * type.
     */
    public static void flip(File src, File dest, int axis) {
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        if (isValidByExt(src) == false) {
            return;
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // refine axis
        if (axis < FLIP_HORIZONTAL || axis > FLIP_VERTICAL) {
            // Any other axis, such as 2 or -1, falls back to FLIP_HORIZONTAL rather than being
            // rejected.
            axis = FLIP_HORIZONTAL;
        }

        // read source image
        BufferedImage srcImage = imaging.read(src);

        // flip image
        BufferedImage flipImage = imaging.flip(srcImage, axis);

        // write image
        String type = getTypeByExt(src);
        // Writes over src without a dest; with one, its parent directories are created first.
        if (dest == null) {
            imaging.write(flipImage, src.getAbsolutePath(), type, 0.0f);
        } else {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            imaging.write(flipImage, dest.getAbsolutePath(), type, 0.0f);
        }
    }

    public static void flipDir(String src, String dest, int axis) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        flipDir(new File(src), destf, axis);
    }

    /**
     * Mirrors the tree under dest, or flips in place when dest is null; the axis is corrected per
     * file by flip.
     */
    public static void flipDir(File src, File dest, int axis) {
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }

        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        File[] list = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    anodest.mkdirs();
                }

                flipDir(list[i], anodest, axis);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                flip(list[i], anodest, axis);
            }
        }
    }

    /**
     * Format codes for convertImage and thumbnailImage. They run contiguously from 0 to 6, so both
     * methods can validate with a single range test from TO_BMP to TO_TGA, and getExt maps each
     * code to the extension used in output names.
     */
    public final static int TO_BMP = 0;

    public final static int TO_JPG = 1;

    public final static int TO_PCX = 2;

    public final static int TO_PNG = 3;

    public final static int TO_PSD = 4;

    public final static int TO_RAS = 5;

    public final static int TO_TGA = 6;

    /**
     * Maps a format code to a lower-case extension without the dot. Any other code yields an empty
     * string. convertImage and thumbnailImage return before using an invalid code, but the
     * directory entry points call this before any check, so format 9 turns "pics" into a default
     * folder named "pics-".
     */
    private static String getExt(int format) {
        String ext = "";
        switch (format) {
        case TO_BMP:
            ext = "bmp";
            break;
        case TO_JPG:
            ext = "jpg";
            break;
        case TO_PCX:
            ext = "pcx";
            break;
        case TO_PNG:
            ext = "png";
            break;
        case TO_PSD:
            ext = "psd";
            break;
        case TO_RAS:
            ext = "ras";
            break;
        case TO_TGA:
            ext = "tga";
            break;
        default:
            break;
        }
        return ext;
    }

    /**
     * Builds an output path for convertImage. The base name comes from dest when given, otherwise
     * from src, with everything from its last dot removed, and the file stays in that file's
     * parent directory with the target extension. A len of -1 gives the plain name; otherwise "-"
     * and value zero-padded to len digits are inserted. Example: src /a/anim.gif, dest null,
     * TO_PNG, len 4 and value 3 give /a/anim-0003.png. A dest named out.jpg with TO_PNG becomes
     * out.png.
     */
    private static String getDestPath(File src, File dest, int format, int len,
            int value) {
        String destpath = "";
        if (dest == null) {
            String name = src.getName();
            // Only the last dot counts, so "a.b.gif" keeps "a.b" as its base name.
            int idx = name.lastIndexOf(".");
            if (idx != -1) {
                name = name.substring(0, idx);
            }
            if (len == -1) {
                destpath = src.getParent() + File.separator + name + "."
                        + getExt(format);
            } else {
                destpath = src.getParent() + File.separator + name + "-"
                        + pendingKey(value, len) + "." + getExt(format);
            }
        } else {
            String name = dest.getName();
            int idx = name.lastIndexOf(".");
            if (idx != -1) {
                name = name.substring(0, idx);
            }
            if (len == -1) {
                destpath = dest.getParent() + File.separator + name + "."
                        + getExt(format);
            } else {
                destpath = dest.getParent() + File.separator + name + "-"
                        + pendingKey(value, len) + "." + getExt(format);
            }
        }

        return destpath;
    }

    /**
     * An empty dest becomes null, which makes convertImage write beside src under the new
     * extension instead of overwriting it.
     */
    public static void convertImage(String src, String dest, int format) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        convertImage(new File(src), destf, format);
    }

    /**
     * Left-pads the decimal form of value with zeros to length characters. Example: value 7 with
     * length 4 gives "0007". A value that is already as long or longer, such as 12345, is returned
     * unchanged because the loop count is then zero or negative.
     */
    private static String pendingKey(int value, int length) {
        String ret = String.valueOf(value);
        int len = length - ret.length();
        for (int i = 0; i < len; i++) {
            ret = "0" + ret;
        }

        return ret;
    }

    /**
     * Converts any file Jimi can read, with no extension gate, into the chosen format. Each frame
     * from the reader's enumeration is written to a numbered path (name-0001.ext, name-0002.ext
     * and so on). When exactly one frame was found, that file is renamed to the unnumbered path
     * computed up front. Any exception is caught and dropped, so a failed conversion returns
     * normally, and frames already written stay on disk.
     */
    public static void convertImage(File src, File dest, int format) {
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // An invalid format returns silently after the path checks and writes nothing.
        if (format < TO_BMP || format > TO_TGA) {
            return;
        }

        JimiReader img = null;
        String destpath = "";

        try {
            // The unnumbered target is computed before the loop so the single-frame rename below
            // knows where to move the file.
            String single = getDestPath(src, dest, format, -1, 0);
            if (dest != null) {
                // Needed only for a dest; without one, output lands beside src, whose directory
                // already exists.
                dest.getAbsoluteFile().getParentFile().mkdirs();
            }

            img = Jimi.createJimiReader(src.getAbsolutePath());
            int count = 0;
            // count doubles as the frame number starting at 1, so when the loop ends destpath
            // holds the path of the last frame written.
            for (Enumeration e = img.getImageEnumeration(); e.hasMoreElements();) {
                count++;
                destpath = getDestPath(src, dest, format, 4, count);
                Jimi.putImage((Image) e.nextElement(), destpath);
            }

            // a single frame is written without the numbered suffix
            if (count == 1) {
                // With exactly one frame, name-0001.ext becomes name.ext. With several frames the
                // numbered files are kept, and with none nothing was written.
                File rename = new File(destpath);
                rename.renameTo(new File(single));
            }
        } catch (Exception ignore) {
        } finally {
            // The reader is closed whether conversion finished or threw, and an exception while
            // closing is ignored as well.
            if (img != null) {
                try {
                    img.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Unlike the other Dir entry points, an empty dest does not mean in place. Output goes to a
     * sibling directory named after src plus "-" and the extension, so "pics" with TO_PNG becomes
     * "pics-png".
     */
    public static void convertImageDir(String src, String dest, int format) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = new File(src + "-" + getExt(format));
        } else {
            destf = new File(dest);
        }

        convertImageDir(new File(src), destf, format);
    }

    public static void convertImageDir(File src, File dest, int format) {
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }
        // Applies the same default from the absolute path, so from here on dest is set and
        // converted files go to the mirrored tree rather than beside their sources.
        if (dest == null) {
            dest = new File(src.getAbsolutePath() + "-" + getExt(format));
        }

        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        // Every file, image or not, is handed to convertImage. Its exceptions are swallowed there,
        // so one file that fails does not stop the walk.
        File list[] = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                if (dest == null) {
                    anodest = dest;
                } else {
                    // Mirrored subdirectories are created before recursing; convertImage creates
                    // the parents of individual output files itself.
                    anodest = new File(dest, list[i].getName());
                    anodest.mkdirs();
                }

                convertImageDir(list[i], anodest, format);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                // The output File carries the source's full name; getDestPath swaps its extension,
                // so photo.jpg becomes photo.png inside the mirrored directory.
                convertImage(list[i], anodest, format);
            }
        }
    }

    /**
     * Like getDestPath, but tags thumbnails with "-t". Next to the source, /a/cat.jpg with TO_JPG
     * gives /a/cat-t.jpg. With a dest and len -1, the dest base name is used as is, without the
     * tag, so dest /b/cat.jpg with TO_PNG gives /b/cat.png. The numbered forms add "-t-" and the
     * padded value in both branches.
     */
    private static String getThumbnailDestPath(File src, File dest, int format,
            int len, int value) {
        String destpath = "";
        if (dest == null) {
            String name = src.getName();
            int idx = name.lastIndexOf(".");
            if (idx != -1) {
                name = name.substring(0, idx);
            }
            if (len == -1) {
                destpath = src.getParent() + File.separator + name + "-t"
                        + "." + getExt(format);
            } else {
                destpath = src.getParent() + File.separator + name + "-t"
                        + "-" + pendingKey(value, len) + "." + getExt(format);
            }
        } else {
            String name = dest.getName();
            int idx = name.lastIndexOf(".");
            if (idx != -1) {
                name = name.substring(0, idx);
            }
            if (len == -1) {
                destpath = dest.getParent() + File.separator + name + "."
                        + getExt(format);
            } else {
                destpath = dest.getParent() + File.separator + name + "-t"
                        + "-" + pendingKey(value, len) + "." + getExt(format);
            }
        }
        return destpath;
    }

    /**
     * An empty dest becomes null, so the thumbnail is written beside src with the "-t" tag.
     */
    public static void thumbnailImage(String src, String dest, int width,
            int height, int format) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = null;
        } else {
            destf = new File(dest);
        }

        thumbnailImage(new File(src), destf, width, height, format);
    }

    /**
     * Unlike the Imaging-based methods, this has no extension gate. Any file is handed to
     * JimiUtils.getThumbnail with the requested width and height, and the result is written in the
     * chosen format. Any exception from reading or writing is caught and dropped, so a failure
     * returns normally with no error for the caller.
     */
    public static void thumbnailImage(File src, File dest, int width,
            int height, int format) {
        if (src.exists() == false || src.isDirectory()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a directory):"
                            + src.getAbsolutePath());
        }

        if (dest != null && dest.exists() && dest.isDirectory()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a directory):"
                            + dest.getAbsolutePath());
        }

        // An invalid format returns quietly before any path is built or directory created.
        if (format < TO_BMP || format > TO_TGA) {
            return;
        }

        Image img = null;
        String destpath = "";

        try {
            // Thumbnails are always single files, so the unnumbered path form is requested.
            destpath = getThumbnailDestPath(src, dest, format, -1, 0);
            if (dest != null) {
                dest.getAbsoluteFile().getParentFile().mkdirs();
            }

            img = JimiUtils.getThumbnail(src.getAbsolutePath(), width, height,
                    5);
            Jimi.putImage(img, destpath);
        } catch (Exception ignore) {
        }
    }

    /**
     * An empty dest becomes a sibling directory named src plus "-t". The File overload's own
     * default for a null dest differs, using "-" plus the format extension, for example
     * "pics-jpg".
     */
    public static void thumbnailImageDir(String src, String dest, int width,
            int height, int format) {
        if (src == null || "".equals(src)) {
            throw new IllegalArgumentException("the src parameter is empty!");
        }

        File destf = null;
        if (dest == null || "".equals(dest)) {
            destf = new File(src + "-t");
        } else {
            destf = new File(dest);
        }

        thumbnailImageDir(new File(src), destf, width, height, format);
    }

    public static void thumbnailImageDir(File src, File dest, int width,
            int height, int format) {
        if (src.exists() == false || src.isFile()) {
            throw new IllegalArgumentException(
                    "the src parameter is invalid(not exists or is a file):"
                            + src.getAbsolutePath());
        }
        // Default used only when this overload is called directly with null; the String entry
        // point has already supplied a "-t" directory.
        if (dest == null) {
            dest = new File(src.getAbsolutePath() + "-" + getExt(format));
        }

        if (dest != null && dest.exists() && dest.isFile()) {
            throw new IllegalArgumentException(
                    "the dest parameter is invalid(is a file):"
                            + dest.getAbsolutePath());
        }

        // Each file is attempted regardless of extension; failures are swallowed inside
        // thumbnailImage, so the walk continues.
        File list[] = src.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                    // Mirrored subdirectories are created before recursing, even if no thumbnail
                    // ends up in them.
                    anodest.mkdirs();
                }

                thumbnailImageDir(list[i], anodest, width, height, format);
            } else if (list[i].isFile()) {
                File anodest = null;
                if (dest == null) {
                    // nothing to do
                    anodest = dest;
                } else {
                    // with dest
                    anodest = new File(dest, list[i].getName());
                }

                // Inside a dest tree the thumbnail takes the source's base name and the target
                // extension without the "-t" tag, because getThumbnailDestPath drops the tag when
                // a dest is given.
                thumbnailImage(list[i], anodest, width, height, format);
            }
        }
    }

}
