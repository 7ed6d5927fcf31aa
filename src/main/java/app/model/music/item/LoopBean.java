/*
 * Carries one carousel entry read from JSON by fastjson, where the JSONField names bind
 * picture_address, jump_address, jump_type and name to the public fields. defaultLoopBeans builds
 * a fixed five-entry list in which the type-1 entries carry a jump address and the type-0 entries
 * leave it empty.
 */
package app.model.music.item;

import java.util.ArrayList;
import java.util.List;
import com.alibaba.fastjson.annotation.JSONField;

public class LoopBean {
    @JSONField(name = "picture_address")
    public String imageUrl;

    @JSONField(name = "jump_address")
    public String jumpAddress="";

    @JSONField(name = "jump_type")
    public int jumpType;

    @JSONField(name = "name")
    public String name;

    public static List<LoopBean> defaultLoopBeans()
    {
        List<LoopBean> loopBeans=new ArrayList<>();
        loopBeans.add(new LoopBean("","YOUR_MINI_PROGRAM_ID+/pages/index/index",1));
        loopBeans.add(new LoopBean("","",0));
        loopBeans.add(new LoopBean("","",0));
        loopBeans.add(new LoopBean("","YOUR_MINI_PROGRAM_ID+pages/shop/level_roles/level_roles?id = 0",1));
        loopBeans.add(new LoopBean("","",0));
        return  loopBeans;
    }
    @Override
    public String toString() {
        // The output labels jumpAddress as msg and jumpType as type, so the text does not match
        // the field or JSON names.
        return "LoopBean{" +
                "imageUrl='" + imageUrl + '\'' +
                ", msg='" + jumpAddress + '\'' +
                ", type=" + jumpType +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Sets name to an empty string rather than leaving it null.
     */
    public LoopBean(String imageUrl, String jumpAddress, int jumpType) {
        this.imageUrl = imageUrl;
        this.jumpAddress = jumpAddress;
        this.jumpType = jumpType;
        this.name ="";
    }

    public LoopBean(String imageUrl, String jumpAddress, int jumpType,String name) {
        this.imageUrl = imageUrl;
        this.jumpAddress = jumpAddress;
        this.jumpType = jumpType;
        this.name = name;
    }

    /**
     * Leaves every field except jumpAddress at its Java default until fastjson or the caller
     * assigns them.
     */
    public LoopBean() {
    }
}
