// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/model/BipedEntityModel); not Minecraft itself.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398; // head
    public final class_630 field_3394; // hat
    public final class_630 field_3391; // body
    public final class_630 field_3401; // rightArm
    public final class_630 field_27433; // leftArm
    public final class_630 field_3392; // rightLeg
    public final class_630 field_3397; // leftLeg

    public class_572(class_630 root) {
        this.field_3398 = root.method_32086("head");
        this.field_3394 = root.method_32086("hat");
        this.field_3391 = root.method_32086("body");
        this.field_3401 = root.method_32086("right_arm");
        this.field_27433 = root.method_32086("left_arm");
        this.field_3392 = root.method_32086("right_leg");
        this.field_3397 = root.method_32086("left_leg");
    }

    /** Head follows the look (degrees); arms and legs swing in opposite pairs with the walk; the hat copies the head. */
    @Override
    public void method_2819(T p0, float p1, float p2, float p3, float p4, float p5) { // setAngles
        field_3398.field_3675 = p4 * ((float) Math.PI / 180.0F);
        field_3398.field_3654 = p5 * ((float) Math.PI / 180.0F);
        field_3398.field_3674 = 0.0F;
        field_3391.field_3675 = 0.0F;
        // Only look and walk are posed here; Minecraft's biped model also handles sneaking,
        // riding, swimming, arm poses and attack swings, and its stride factor is 0.6662 rather
        // than 0.66.
        float swing = (float) Math.cos(p1 * 0.66F) * p2;
        field_3401.field_3654 = -swing;
        field_27433.field_3654 = swing;
        field_3401.field_3675 = field_3401.field_3674 = 0.0F;
        field_27433.field_3675 = field_27433.field_3674 = 0.0F;
        field_3392.field_3654 = swing * 1.4F;
        field_3397.field_3654 = -swing * 1.4F;
        field_3392.field_3675 = field_3392.field_3674 = 0.0F;
        field_3397.field_3675 = field_3397.field_3674 = 0.0F;
        field_3394.method_17138(field_3398);
    }

    @Override
    public void method_2828(class_4587 p0, class_4588 p1, int p2, int p3, int p4) { // render
        for (class_630 part : new class_630[] {field_3398, field_3391, field_3401, field_27433, field_3392, field_3397, field_3394})
            part.method_22699(p0, p1, p2, p3, p4);
    }
}
