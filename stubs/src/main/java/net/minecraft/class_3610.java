// Stand-in for Minecraft 1.21.1 (net/minecraft/fluid/FluidState); not Minecraft itself.
package net.minecraft;

public final class class_3610 extends class_2688<class_3611, class_3610> {
    public class_3610(class_3611 fluid) {
        super(fluid);
    }
    /**
     * Tag must equal the fluid's id, unlike Minecraft.
     */
    public boolean method_15767(class_6862<class_3611> tag) { return owner.isIn(tag); } // isIn
    public boolean method_15769() { return owner == class_3611.EMPTY; } // isEmpty
    public class_3611 method_15772() { return owner; } // getFluid
    @Override
    protected String ownerName() { return owner.toString(); }
}
