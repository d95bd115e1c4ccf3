/*
 * Computes the pixel rectangle of each picture in a puzzle layout and writes it into that
 * picture's four corner coordinates. SetWAndH must run first: it derives the usable area from the
 * screen size and picks the layout table attr for the picture count. getPics then indexes that
 * table with the chosen layout number, updates the coordinate objects of the selected Type in
 * place and returns the same list.
 */
package com.velroto.moa.puzzle.entity;

import android.content.Context;

import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;

import java.util.List;

public class GetCoordinatesMethod {


    private List<Type> typeList;

    private List<ImageItem> coordinateSetList;

    int viewWdh;// 源视图的宽度
    int viewHgt;

    /**
     * Indexed [layout][picture] as {column, row, columns, rows}: the picture's cell position along
     * x and y and how many equal parts the width and height are split into, so fractional values
     * shift or resize a cell.
     */
    float[][][] attr;


    public void SetWAndH(Context context, int count) {
        viewWdh = CommonUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 20);
        viewHgt = CommonUtils.getScreenHeight(context) - DisplayUtils.dip2px(context, 256)
                - CommonUtils.getNaviBarHeight(context);
        getAttr(count);
    }

    private void getAttr(int count) {
        // Counts outside 2 to 9 leave attr unchanged, null if no earlier call set it. Counts 2, 3
        // and 9 have two layouts and the rest have three, which bounds the sizeCount getPics can
        // use.
        switch (count) {
            case 2:
                attr = new float[][][]{{{0, 0, 2, 1}, {1, 0, 2, 1}},
                        {{0, 0, 1, 2}, {0, 1, 1, 2}}};
                break;
            case 3:
                attr = new float[][][]{{{0, 0, 2, 1}, {1, 0, 2, 2}, {1, 1, 2, 2}},
                        {{0, 0, 1, 2}, {0, 1, 2, 2}, {1, 1, 2, 2}}};
                break;
            case 4:
                attr = new float[][][]{{{0, 0, 2, 1}, {1, 0, 2, 3}, {1, 1, 2, 3}, {1, 2, 2, 3}},
                        {{0, 0, 2, 2}, {1, 0, 2, 2}, {0, 1, 2, 2}, {1, 1, 2, 2}},
                        {{0, 0, 1, 2}, {0, 1, 3, 2}, {1, 1, 3, 2}, {2, 1, 3, 2}}};
                break;
            case 5:
                attr = new float[][][]{{{0, 0, 1, 2}, {0, 2, 2, 4}, {1, 2, 2, 4}, {0, 3, 2, 4}, {1, 3, 2, 4}},
                        {{0, 0, 2, 3}, {1, 0, 2, 3}, {0, 1, 1, 3}, {0, 2, 2, 3}, {1, 2, 2, 3}},
                        {{0, 0, 1, 1.333f}, {0, 3, 4, 4}, {1, 3, 4, 4}, {2, 3, 4, 4}, {3, 3, 4, 4}}};
                break;
            case 6:
                attr = new float[][][]{{{0, 0, 1, 3}, {0, 1, 2, 3}, {1, 1, 2, 3}, {0, 2, 3, 3}, {1, 2, 3, 3}, {2, 2, 3, 3}},
                        {{0, 0, 2, 3}, {1, 0, 2, 3}, {0, 1, 2, 3}, {1, 1, 2, 3}, {0, 2, 2, 3}, {1, 2, 2, 3}},
                        {{0, 0, 3, 3}, {1, 0, 3, 3}, {2, 0, 3, 3}, {0, 1, 3, 3}, {0, 2, 3, 3}, {0.5f, 0.5f, 1.5f, 1.5f}}};
                break;
            case 7:
                attr = new float[][][]{{{0, 0, 3, 3}, {0, 1, 3, 3}, {0, 2, 3, 3}, {1, 0, 3, 1}, {2, 0, 3, 3}, {2, 1, 3, 3}, {2, 2, 3, 3}},
                        {{0, 0, 3, 3}, {1, 0, 3, 3}, {2, 0, 3, 3}, {0, 1, 1, 3}, {0, 2, 3, 3}, {1, 2, 3, 3}, {2, 2, 3, 3}},
                        {{0, 0, 1, 3}, {0, 1, 3, 3}, {1, 1, 3, 3}, {2, 1, 3, 3}, {0, 2, 3, 3}, {1, 2, 3, 3}, {2, 2, 3, 3}}};
                break;
            case 8:
                attr = new float[][][]{{{0, 0, 2, 3}, {1, 0, 2, 3}, {0, 1, 3, 3}, {1, 1, 3, 3}, {2, 1, 3, 3}, {0, 2, 3, 3}, {1, 2, 3, 3}, {2, 2, 3, 3}},
                        {{0, 0, 2, 4}, {1, 0, 2, 4}, {0, 1, 2, 4}, {1, 1, 2, 4}, {0, 2, 2, 4}, {1, 2, 2, 4}, {0, 3, 2, 4}, {1, 3, 2, 4}},
                        {{0, 0, 3, 3}, {1, 0, 3, 3}, {2, 0, 3, 3}, {0, 1, 1.5f, 3}, {2, 1, 3, 3}, {0, 2, 3, 3}, {1, 2, 3, 3}, {2, 2, 3, 3}}};
                break;
            case 9:
                attr = new float[][][]{{{0, 0, 4, 4}, {0.5f, 0, 2, 4}, {3, 0, 4, 4}, {0, 0.5f, 4, 2}, {0.5f, 0.5f, 2, 2}, {3, 0.5f, 4, 2}, {0, 3, 4, 4}, {0.5f, 3, 2, 4}, {3, 3, 4, 4}},
                        {{0, 0, 2, 2}, {1, 0, 2, 2}, {0, 2, 3, 4}, {1, 2, 3, 4}, {2, 2, 3, 4}, {0, 3, 4, 4}, {1, 3, 4, 4}, {2, 3, 4, 4}, {3, 3, 4, 4}}};
                break;

        }
    }

    /**
     * sizeCount selects both the Type in typeList and the layout row in attr; the selected Type
     * must have no more pictures than that row has entries, each with at least four coordinates.
     */
    public List<ImageItem> getPics(List<Type> typeList, int sizeCount, float gap) {
        this.typeList = typeList;
        //获取所有图片的数据集合
        coordinateSetList = this.typeList.get(sizeCount).getPic();
        //遍历图片集合
        for (int i = 0; i < coordinateSetList.size(); i++) {
            //获取图片的坐标对应点集合
            List<Coordinates> coordinatesSetList = coordinateSetList.get(i).getCoordinates();

            //计算区域的宽高及左上角位置
            float area_wdh = (viewWdh - (attr[sizeCount][i][2] + 1) * gap) / attr[sizeCount][i][2];
            // Splitting a side into n parts reserves n+1 gaps, one before every cell and one after
            // the last.
            float area_hgt = (viewHgt - (attr[sizeCount][i][3] + 1) * gap) / attr[sizeCount][i][3];

            // With viewWdh 1000, gap 10 and 2 columns, the width is (1000 - 3*10) / 2 = 485, so
            // column 1 starts at 10*2 + 485 = 505 and ends at 990, leaving one gap to the edge.
            float area_lft = (gap * (attr[sizeCount][i][0] + 1)) + (area_wdh * attr[sizeCount][i][0]);
            // A fractional entry such as {0.5, 0.5, 1.5, 1.5} with viewWdh 1000 and gap 10 gives
            // width (1000 - 25) / 1.5 = 650 and left 15 + 325 = 340; the top is derived the same
            // way from viewHgt.
            float area_top = (gap * (attr[sizeCount][i][1] + 1)) + (area_hgt * attr[sizeCount][i][1]);

            //按左上、右上、右下、左下的顺序设置四个角点
            coordinatesSetList.get(0).setX(area_lft);
            coordinatesSetList.get(0).setY(area_top);
            coordinatesSetList.get(1).setX(area_lft + area_wdh);
            coordinatesSetList.get(1).setY(area_top);

            coordinatesSetList.get(2).setX(area_lft + area_wdh);
            coordinatesSetList.get(2).setY(area_top + area_hgt);
            coordinatesSetList.get(3).setX(area_lft);
            coordinatesSetList.get(3).setY(area_top + area_hgt);

            coordinateSetList.get(i).setCoordinates(coordinatesSetList);
        }
        return coordinateSetList;
    }

}
