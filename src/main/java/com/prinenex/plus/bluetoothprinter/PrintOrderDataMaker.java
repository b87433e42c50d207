package com.prinenex.plus.bluetoothprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.reflect.TypeToken;
import com.prinenex.plus.util.BitmapUtils;
import com.prinenex.plus.util.GsonCreater;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the page's rows into printer commands: ESC/POS for 58 and 80 mm receipt printers, or CPCL.
 * Text rows are bold where fontBlod, a cells row is spread over the line, images print as raster.
 */
public class PrintOrderDataMaker {
    private static final Charset GBK = Charset.forName("GBK");
    private static final int LINE_HEIGHT = 30;//CPCL 行高(点)
    private ArrayList<PrinterDataBean> printList;

    /**
     * For ESC/POS; getPrintData takes the paper width that it prints for.
     */
    public PrintOrderDataMaker(int width, int height, ArrayList<PrinterDataBean> printList) {
        this(printList);
    }

    public PrintOrderDataMaker(ArrayList<PrinterDataBean> printList) {
        this.printList = printList;
    }

    /**
     * Printable dots per line: 384 on 58 mm paper, 576 on 80 mm.
     */
    private static int dots(int width) {
        return width == 80 ? 576 : 384;
    }

    private static ArrayList<PrintTextBean> cells(PrinterDataBean row) {
        return GsonCreater.getGson().fromJson(row.getData(), new TypeToken<ArrayList<PrintTextBean>>() {
        }.getType());
    }

    private static PrintOneCellBean text(PrinterDataBean row) {
        return GsonCreater.getGson().fromJson(row.toString(), PrintOneCellBean.class);
    }

    /**
     * The image of a "byte" row, scaled down to the line when wider; null when it does not decode.
     */
    private static Bitmap image(PrinterDataBean row, int dots) {
        PicBean pic = GsonCreater.getGson().fromJson(row.toString(), PicBean.class);
        Bitmap bitmap = BitmapUtils.stringToBitmap(pic.getData());
        if (bitmap != null && bitmap.getWidth() > dots) {
            bitmap = Bitmap.createScaledBitmap(bitmap, dots, bitmap.getHeight() * dots / bitmap.getWidth(), true);
        }
        return bitmap;
    }

    /**
     * One bit a pixel, rows of (width + 7) / 8 bytes, 1 for a dark pixel.
     */
    private static byte[] bits(Bitmap bitmap) {
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        byte[] bits = new byte[rowBytes * bitmap.getHeight()];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) >= 128 && gray < 128) {
                    bits[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bits;
    }

    /**
     * The cells padded to equal columns of the line (a Chinese character takes two columns).
     */
    private static String columns(ArrayList<PrintTextBean> cells, int lineChars) {
        int columnChars = lineChars / cells.size();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < cells.size(); i++) {
            String cell = cells.get(i).getCell();
            line.append(cell);
            for (int n = cell.getBytes(GBK).length; i < cells.size() - 1 && n < columnChars; n++) {
                line.append(' ');
            }
        }
        return line.toString();
    }

    /**
     * ESC/POS commands for width (58 or 80) mm paper, repeated for each copy.
     */
    public List<byte[]> getPrintData(int width, int copies) {
        int dots = dots(width);
        ArrayList<byte[]> data = new ArrayList<>();
        for (int copy = 0; copy < copies; copy++) {
            data.add(new byte[]{0x1B, 0x40});//ESC @ 初始化打印机
            for (PrinterDataBean row : printList) {
                if (row.getDataType().equals("string")) {
                    PrintOneCellBean text = text(row);
                    data.add(new byte[]{0x1B, 0x45, (byte) (text.isFontBlod() ? 1 : 0)});//ESC E 加粗
                    data.add((text.getData().endsWith("\n") ? text.getData() : text.getData() + "\n").getBytes(GBK));
                } else if (row.getDataType().equals("array")) {
                    data.add(new byte[]{0x1B, 0x45, 0});
                    data.add((columns(cells(row), dots / 12) + "\n").getBytes(GBK));
                } else if (row.getDataType().equals("byte")) {
                    Bitmap bitmap = image(row, dots);
                    if (bitmap != null) {
                        int rowBytes = (bitmap.getWidth() + 7) / 8;
                        int rows = bitmap.getHeight();
                        //GS v 0 光栅位图
                        data.add(new byte[]{0x1D, 0x76, 0x30, 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8)});
                        data.add(bits(bitmap));
                    }
                }
            }
            data.add(new byte[]{0x1B, 0x64, 4});//ESC d 4 走纸4行
        }
        return data;
    }

    /**
     * CPCL commands for width (58 or 80) mm paper, one label for each copy, for the printer of
     * that name.
     */
    public List<byte[]> getCPCLPrintData(int width, int copies, String printerName) {
        int dots = dots(width);
        StringBuilder page = new StringBuilder();
        int y = 0;
        for (PrinterDataBean row : printList) {
            if (row.getDataType().equals("string")) {
                PrintOneCellBean text = text(row);
                page.append("SETBOLD ").append(text.isFontBlod() ? 1 : 0).append("\r\n");
                for (String line : text.getData().split("\n")) {
                    page.append("TEXT 24 0 0 ").append(y).append(' ').append(line).append("\r\n");
                    y += LINE_HEIGHT;
                }
            } else if (row.getDataType().equals("array")) {
                ArrayList<PrintTextBean> cells = cells(row);
                page.append("SETBOLD 0\r\n");
                for (int i = 0; i < cells.size(); i++) {
                    page.append("TEXT 24 0 ").append(i * dots / cells.size()).append(' ').append(y).append(' ')
                            .append(cells.get(i).getCell()).append("\r\n");
                }
                y += LINE_HEIGHT;
            } else if (row.getDataType().equals("byte")) {
                Bitmap bitmap = image(row, dots);
                if (bitmap != null) {
                    //EG 图片(十六进制)
                    page.append("EG ").append((bitmap.getWidth() + 7) / 8).append(' ').append(bitmap.getHeight())
                            .append(" 0 ").append(y).append(' ');
                    for (byte b : bits(bitmap)) {
                        page.append(String.format("%02X", b & 0xFF));
                    }
                    page.append("\r\n");
                    y += bitmap.getHeight();
                }
            }
        }
        byte[] label = ("! 0 200 200 " + y + " 1\r\nPAGE-WIDTH " + dots + "\r\n" + page + "PRINT\r\n").getBytes(GBK);
        ArrayList<byte[]> data = new ArrayList<>();
        for (int copy = 0; copy < copies; copy++) {
            data.add(label);
        }
        return data;
    }
}
