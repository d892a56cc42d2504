import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Draws the placeholder of each image-only menu tile: one plain square in the tile's colour with the
 * menu's word on it, in a font from the machine (Debian fonts-wqy-microhei). From the project root:
 * {@code java tools/MenuTiles.java} rewrites src/main/res/drawable/NAME.png for each line below.
 */
public class MenuTiles {
    static final int SIZE = 48;
    static final String FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";
    // name, colour, word: the quick menus of both versions, the service tab's parking cells, the
    // Mine page's cube cells and the convenience page's cells.
    static final String TILES = String.join("\n",
            "kaimen 607d8b 开门", "jiaotingchefei 009688 缴停车费", "feiyongchajiao 03a9f4 费用查缴",
            "yujiaowuyefei 03a9f4 预缴物业费", "zaixianbaoxiu 34a853 在线报修", "tousu 009688 投诉",
            "shequzixun 4285f4 社区资讯", "bianmindianhua 03a9f4 便民电话", "yuekaxufei e53935 月卡续费",
            "suoche ab47bc 锁车", "wodeyueka 34a853 我的月卡", "wodecheliang e53935 我的车辆",
            "biaoyang 607d8b 表扬", "wuyedianhua 009688 物业电话", "wode 607d8b 我的",
            "jiaofeidingdan 795548 缴费订单", "fuwudingdan 4285f4 服务订单", "fangketongxing ab47bc 访客通行",
            "shouquanguanli 607d8b 授权管理", "tiaozaoshichang ffc107 跳蚤市场", "fangwuzushou 607d8b 房屋租售",
            "zaishouloupan 009688 在售楼盘", "kuaidichaxun 009688 快递查询", "zaishouxiangmu 4285f4 在售项目",
            "wenjuandiaocha 607d8b 问卷调查", "guanjiagoutong 607d8b 管家沟通", "tuijianzhuangyong 607d8b 推荐赚佣",
            "yunzhiye fb8c00 云之叶", "zhoubian fb8c00 周边", "manyidudiaocha 795548 满意度调查",
            "xinwenredian 34a853 新闻热点", "tongzhigonggao ab47bc 通知公告", "shequhuodong 34a853 社区活动",
            "wenxintishi ab47bc 温馨提示", "shangcheng fb8c00 商城", "zhenfushiwu 009688 政府事务",
            "yanglaofuwu 4285f4 养老服务", "lianxiwomen 607d8b 联系我们",
            "cube_bdkhh 795548 绑定客户号", "cube_qycy ab47bc 企业成员", "cube_wsxx fb8c00 完善信息",
            "cube_wdhdbm ffc107 我的活动报名", "cube_fktx fb8c00 访客通行", "cube_fwsqd 34a853 服务申请单",
            "cube_spdd e53935 商品订单", "cube_jfdd e53935 缴费订单", "cube_wyjfjl 607d8b 物业缴费记录",
            "cube_wdyk ab47bc 我的月卡", "cube_wdcl 009688 我的车辆", "cube_tcjfjl 03a9f4 停车缴费记录",
            "cube_fkyq 607d8b 访客邀请", "cube_tssqd ffc107 投诉申请单", "cube_hcyyjl fb8c00 会场预约记录",
            "cube_zsyyjl e53935 招商预约记录");

    public static void main(String[] args) throws Exception {
        Font font = Font.createFonts(new File(FONT))[0];
        for (String line : TILES.split("\n")) {
            String[] tile = line.split(" ");
            ImageIO.write(draw(Integer.parseInt(tile[1], 16), tile[2], font), "png",
                    new File("src/main/res/drawable/" + tile[0] + ".png"));
        }
    }

    /** The word on the colour in rows of up to three, in dark or white, whichever reads better. */
    static BufferedImage draw(int colour, String word, Font font) {
        int ink = contrast(colour, 0xffffff) > contrast(colour, 0x212121) ? 0xffffff : 0x212121;
        // A palette of sixteen steps from the colour to the ink keeps the file small.
        byte[][] ramp = new byte[3][16];
        for (int i = 0; i < 16; i++) {
            for (int c = 0; c < 3; c++) {
                int from = colour >> (16 - 8 * c) & 255, to = ink >> (16 - 8 * c) & 255;
                ramp[c][i] = (byte) (from + (to - from) * i / 15);
            }
        }
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(4, 16, ramp[0], ramp[1], ramp[2]));
        int rows = word.length() <= 2 ? 1 : 2, cols = (word.length() + rows - 1) / rows;
        int cell = (SIZE - 6) / Math.max(rows, cols);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new java.awt.Color(colour));
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(new java.awt.Color(ink));
        g.setFont(font.deriveFont((float) cell));
        for (int r = 0; r < rows; r++) {
            String text = word.substring(r * cols, Math.min(word.length(), r * cols + cols));
            GlyphVector glyphs = g.getFont().createGlyphVector(g.getFontRenderContext(), text);
            Rectangle2D box = glyphs.getVisualBounds();
            float top = (SIZE - rows * cell) / 2f + r * cell;
            g.drawGlyphVector(glyphs, (float) ((SIZE - box.getWidth()) / 2 - box.getX()),
                    (float) (top + (cell - box.getHeight()) / 2 - box.getY()));
        }
        g.dispose();
        return image;
    }

    static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    static double luminance(int rgb) {
        double sum = 0, weight[] = {0.2126, 0.7152, 0.0722};
        for (int c = 0; c < 3; c++) {
            double v = (rgb >> (16 - 8 * c) & 255) / 255.0;
            sum += weight[c] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        return sum;
    }
}
