package cn.priderex.authsdk.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 活体检测要做的动作，随 intent 的 "data" 交给活体检测页
 */
public class FaceLivenessTypeHelper implements Serializable {
    public static final int BLINK = 1;
    public static final int OPEN_MOUTH = 2;
    public static final int NOD = 3;
    public static final int SHAKE_HEAD = 4;
    public static final int TURN_LEFT = 5;
    public static final int TURN_RIGHT = 6;

    private int[] faceLiveness;

    public void setFaceLiveness(int[] faceLiveness) {
        this.faceLiveness = faceLiveness;
    }

    public int[] getFaceLiveness() {
        return faceLiveness;
    }

    /**
     * 从六个动作中随机取 num 个不同的动作
     */
    public static int[] getRandomLiveness(int num) {
        List<Integer> actions = new ArrayList<>();
        for (int action = BLINK; action <= TURN_RIGHT; action++) {
            actions.add(action);
        }
        Collections.shuffle(actions);
        int[] chosen = new int[num];
        for (int i = 0; i < num; i++) {
            chosen[i] = actions.get(i);
        }
        return chosen;
    }
}
