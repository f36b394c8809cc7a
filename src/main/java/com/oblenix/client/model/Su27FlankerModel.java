/*
 * Builds the static mesh for an aircraft model as a Minecraft layer definition with a 512 by 512
 * texture. createLayer makes an empty group part named airframe and passes it to the private
 * builders in turn; each one fills ObleNixModel.Boxes and attaches named child parts, while
 * AircraftParts adds stations, two nozzle rings and lights. The canopy and lights hang from the
 * root, not the airframe. Mirrored pieces come from loops over s = -1 and s = 1, where s = 1 picks
 * the left name and positive x.
 */
package com.oblenix.client.model;

import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class Su27FlankerModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ObleNixMod.id("su27_flanker"), "main");
    /**
     * Degrees-to-radians factor, so 42 * DEG is about 0.733 radians.
     */
    private static final float DEG = (float) Math.PI / 180.0F;

    private Su27FlankerModel() {}

    /**
     * Each ObleNixModel.Boxes and AircraftParts call here gets its own integer, and no two of them
     * repeat in this class.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The airframe holds no boxes itself and has a zero pose, so it acts as the single parent
        // that the body, wings, tail and gear move with.
        PartDefinition airframe = root.addOrReplaceChild("airframe", CubeListBuilder.create(), PartPose.ZERO);
        body(airframe); cockpit(airframe); wings(airframe); tail(airframe); gear(airframe);
        AircraftParts.stations(airframe, AircraftType.SU27_FLANKER, 1000);
        // The x, y and z values here (12 or -12, 1.0, 118) match the first three entries of the
        // float arrays passed to lights below.
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_0", 1150, 12f, 1.0f, 118f, 4.2f, 10, 4f);
        AircraftParts.nozzlePetals(airframe, "nozzle_ring_1", 1170, -12f, 1.0f, 118f, 4.2f, 10, 4f);
        // The canopy is added to the root, not the airframe, so a pose set on the airframe does
        // not carry it along.
        canopy(root);
        AircraftParts.lights(root, 1100, 82f, -1.75f, 34f, -2.0f, 124.5f, -12f, -20f, 7f, -10f, 10f, -71.5f,
            new float[]{12f, 1f, 118f, 4.5f, 4.5f}, new float[]{-12f, 1f, 118f, 4.5f, 4.5f});
        return LayerDefinition.create(mesh, 512, 512);
    }

    private static void body(PartDefinition airframe) {
        ObleNixModel.Boxes b = new ObleNixModel.Boxes(1001);
        Loft.body(b, Loft.resample(3f, Loft.s(-124f,.6f,-.4f,1.4f),Loft.s(-116f,3f,-2.8f,3.6f),Loft.s(-104f,5f,-4.8f,5.2f),Loft.s(-90f,6.4f,-6.4f,6.4f),Loft.s(-76f,7.4f,-7.4f,7f),Loft.s(-60f,7.8f,-8f,7.2f),Loft.s(-48f,8f,-8f,7f)), Loft.ROUND, F22TextureRegion.SKIN, Loft.ROUND, F22TextureRegion.SKIN_UNDER);
        b.add(F22TextureRegion.METAL,-2.5f,-8.5f,-87f,3f,2f,3f);
        b.add(F22TextureRegion.SKIN,-8f,-8f,-48f,16f,15f,50f); b.add(F22TextureRegion.SKIN,-6f,-11f,-42f,12f,3f,50f); b.add(F22TextureRegion.SKIN,-4f,-10f,8f,8f,2f,40f); b.add(F22TextureRegion.SKIN,-6f,-7f,2f,12f,4f,40f);
        // The loop runs twice: s = -1 builds the negative-x side and s = 1 the positive-x side.
        for(int s=-1; s<=1; s+=2) {
            Loft.wing(b,F22TextureRegion.SKIN,s>0,7,21,-72,118,-20,66,-1,0,2,3,false);
            // For s = 1 the box spans x 10 to 22, and for s = -1 it spans -22 to -10, which
            // mirrors it across the centreline.
            b.add(F22TextureRegion.SKIN_UNDER,s>0?10:-22,1,-40,12,12,50); b.add(F22TextureRegion.DARK,s>0?11:-21,2,-40.5f,10,10,1); b.add(F22TextureRegion.SKIN_UNDER,s>0?9.5f:-22.5f,0.5f,-42,13,1,3); b.add(F22TextureRegion.SKIN_UNDER,s>0?9.5f:-22.5f,12.5f,-44,13,1,5);
            Loft.body(b,s*12f,Loft.resample(4f,Loft.s(10,6.5f,-4,9),Loft.s(60,6.5f,-5.4f,7.6f),Loft.s(90,6,-5.6f,6.4f),Loft.s(108,5,-4.6f,5.6f)),Loft.SQUARE,F22TextureRegion.SKIN,Loft.ROUND,F22TextureRegion.SKIN_UNDER);
            Loft.body(b,s*12f,Loft.resample(2f,Loft.s(106,5,-4,6),Loft.s(114,4.6f,-3.6f,5.6f),Loft.s(118,4.4f,-3.4f,5.4f)),Loft.ROUND,F22TextureRegion.METAL,Loft.ROUND,F22TextureRegion.METAL);
            // For s = 1 the metal box spans x 84.25 to 85.75, and for s = -1 it spans -85.75 to
            // -84.25, so it is mirrored.
            b.add(F22TextureRegion.DARK,s>0?8.5f:-15.5f,-2.5f,117.6f,7,7,.5f); b.add(F22TextureRegion.SKIN,s>0?19f:-24f,-3,56,5,5,56); b.add(F22TextureRegion.SKIN_UNDER,s>0?20.5f:-22.5f,2,72,2,9,22); b.add(F22TextureRegion.METAL,s>0?84.25f:-85.75f,-0.75f,30,1.5f,1.5f,22);
            b.add(F22TextureRegion.SKIN_UNDER,s>0?65f:-67f,1,20,2,3,12); b.add(F22TextureRegion.SKIN_UNDER,s>0?45f:-47f,1,4,2,3.5f,16); b.add(F22TextureRegion.SKIN_UNDER,s>0?16f:-18f,13,-24,2,2.5f,16); b.add(F22TextureRegion.DARK,s>0?22f:-30f,1.1f,14,8,0.5f,18);
        }
        b.add(F22TextureRegion.SKIN,-4,-5,42,8,7,68); b.add(F22TextureRegion.SKIN,-3,-4,110,6,5,14); b.add(F22TextureRegion.DARK,-2,-3,124,4,3,1); b.add(F22TextureRegion.DARK,-16,-1.5f,-37,2,1,4); b.add(F22TextureRegion.DARK,-2.5f,7.6f,-80,5,.5f,14);
        airframe.addOrReplaceChild("body",b.builder,PartPose.ZERO);
    }
    private static void cockpit(PartDefinition airframe){ObleNixModel.Boxes b=new ObleNixModel.Boxes(1002);b.add(F22TextureRegion.DARK,-5,-7.5f,-78,10,1,30);b.add(F22TextureRegion.CONSOLE,-5.5f,-11.5f,-76,11,4,3);b.add(F22TextureRegion.DARK,-2.5f,-9.5f,-60,5,2,6);b.add(F22TextureRegion.DARK,-2.5f,-15,-54,5,5.5f,2);b.add(F22TextureRegion.DARK,-2,-16.4f,-54.3f,4,1.4f,2.4f);b.add(F22TextureRegion.SKIN,-6,-7.5f,-82,1,1,36);b.add(F22TextureRegion.SKIN,5,-7.5f,-82,1,1,36);airframe.addOrReplaceChild("cockpit",b.builder,PartPose.ZERO);}
    /**
     * The two panels use the same arguments and differ only in the boolean side flag. Each flap,
     * aileron and slat box begins at its pivot and reaches outward, so left boxes run from 0 to
     * +width and right boxes from -width to 0. A rotation on the part then turns it about its
     * inboard edge. The slats are yawed by -42 and +42 degrees, mirroring each other.
     */
    private static void wings(PartDefinition airframe){airframe.addOrReplaceChild("left_wing_panel",Loft.wing(new ObleNixModel.Boxes(1010).meshPart("left_wing_panel"),F22TextureRegion.SKIN,true,28,56,-10,56,40,12,-1,0,2.6f,3,false).builder,PartPose.ZERO);airframe.addOrReplaceChild("right_wing_panel",Loft.wing(new ObleNixModel.Boxes(1011).meshPart("right_wing_panel"),F22TextureRegion.SKIN,false,28,56,-10,56,40,12,-1,0,2.6f,3,false).builder,PartPose.ZERO);ObleNixModel.Boxes m=new ObleNixModel.Boxes(1018);m.decal(0,0,54,-1.1f,22,16,0,16);m.decal(1,1,-70,1.65f,22,16,0,16);airframe.addOrReplaceChild("markings",m.builder,PartPose.ZERO);airframe.addOrReplaceChild("left_flap",new ObleNixModel.Boxes(1012).add(F22TextureRegion.SKIN,0,-1,0,30,2,7).builder,PartPose.offset(28,0,44));airframe.addOrReplaceChild("right_flap",new ObleNixModel.Boxes(1013).add(F22TextureRegion.SKIN,-30,-1,0,30,2,7).builder,PartPose.offset(-28,0,44));airframe.addOrReplaceChild("left_aileron",new ObleNixModel.Boxes(1014).add(F22TextureRegion.SKIN,0,-1,0,26,2,6).builder,PartPose.offset(58,0,45));airframe.addOrReplaceChild("right_aileron",new ObleNixModel.Boxes(1015).add(F22TextureRegion.SKIN,-26,-1,0,26,2,6).builder,PartPose.offset(-58,0,45));float le=42*DEG;airframe.addOrReplaceChild("left_slat",new ObleNixModel.Boxes(1016).add(F22TextureRegion.SKIN,0,-.8f,-3,70,1.6f,3).builder,PartPose.offsetAndRotation(28,0,-10,0,-le,0));airframe.addOrReplaceChild("right_slat",new ObleNixModel.Boxes(1017).add(F22TextureRegion.SKIN,-70,-.8f,-3,70,1.6f,3).builder,PartPose.offsetAndRotation(-28,0,-10,0,le,0));}
    /**
     * For s = 1 the tail sits at x 21.5 with a roll of +3 degrees, and for s = -1 at x -21.5 with
     * a roll of -3 degrees. Loft.beginPose gets the same offset and roll as the tail part's pose.
     * Each rudder is a child of its tail, so its offset (0, -6, 38) is measured in the tail's
     * frame and picks up the tail's roll. The stabilators are posed at x ±24, z 100.
     */
    private static void tail(PartDefinition airframe){for(int s=-1;s<=1;s+=2){Loft.beginPose(21.5f*s,-3,60,0,0,3*DEG*s);ObleNixModel.Boxes t=Loft.fin(new ObleNixModel.Boxes(1020+s),F22TextureRegion.SKIN,0,0,42,0,46,30,13,2,3);Loft.endPose();t.decal(3,s>0?2:3,s>0?1.1f:-1.15f,-26,22,0,10,10);PartDefinition p=airframe.addOrReplaceChild(s>0?"left_tail":"right_tail",t.builder,PartPose.offsetAndRotation(21.5f*s,-3,60,0,0,3*DEG*s));p.addOrReplaceChild(s>0?"left_rudder":"right_rudder",new ObleNixModel.Boxes(1030+s).add(F22TextureRegion.SKIN,-1.1f,-34,0,2.2f,34,7).builder,PartPose.offset(0,-6,38));}airframe.addOrReplaceChild("left_stabilator",Loft.wing(new ObleNixModel.Boxes(1040).meshPart("left_stabilator"),F22TextureRegion.SKIN,true,0,30,-14,30,0,15,-1,0,2,3,false).builder,PartPose.offset(24,-1,100));airframe.addOrReplaceChild("right_stabilator",Loft.wing(new ObleNixModel.Boxes(1041).meshPart("right_stabilator"),F22TextureRegion.SKIN,false,0,30,-14,30,0,15,-1,0,2,3,false).builder,PartPose.offset(-24,-1,100));}
    /**
     * gear_doors has no boxes and groups the four doors under one parent. Each front door box lies
     * between its pivot and x = 0: the left spans 0 to 2.5 and the right spans -2.5 to 0, so when
     * closed they meet at the centreline. The main doors span x 22 to 30 and -30 to -22.
     */
    private static void gear(PartDefinition airframe){ObleNixModel.Boxes n=new ObleNixModel.Boxes(1070);n.add(F22TextureRegion.GEAR,-1,0,-1,2,12,2);n.add(F22TextureRegion.GEAR,-2,10.5f,-4.5f,4,1,9);n.add(F22TextureRegion.TIRE,-1.5f,12,-3.5f,3,7,7);airframe.addOrReplaceChild("front_gear",n.builder,PartPose.offset(0,8,-74));for(int s=-1;s<=1;s+=2){ObleNixModel.Boxes m=new ObleNixModel.Boxes(1080+s);m.add(F22TextureRegion.GEAR,-1,0,-1,2,20,2);m.add(F22TextureRegion.GEAR,-1.5f,10,-5,3,1,5);m.add(F22TextureRegion.TIRE,-2.5f,19,-4.5f,5,7,9);airframe.addOrReplaceChild(s>0?"left_gear":"right_gear",m.builder,PartPose.offset(26*s,1,22));}PartDefinition d=airframe.addOrReplaceChild("gear_doors",CubeListBuilder.create(),PartPose.ZERO);d.addOrReplaceChild("front_gear_door_left",new ObleNixModel.Boxes(1090).add(F22TextureRegion.SKIN_UNDER,-2.5f,0,0,2.5f,1,14).builder,PartPose.offset(2.5f,7.6f,-80));d.addOrReplaceChild("front_gear_door_right",new ObleNixModel.Boxes(1091).add(F22TextureRegion.SKIN_UNDER,0,0,0,2.5f,1,14).builder,PartPose.offset(-2.5f,7.6f,-80));d.addOrReplaceChild("left_gear_door",new ObleNixModel.Boxes(1092).add(F22TextureRegion.SKIN_UNDER,-8,0,0,8,1,18).builder,PartPose.offset(30,1.2f,14));d.addOrReplaceChild("right_gear_door",new ObleNixModel.Boxes(1093).add(F22TextureRegion.SKIN_UNDER,0,0,0,8,1,18).builder,PartPose.offset(-30,1.2f,14));}
    /**
     * hud_glass is a child of the canopy, so it moves with any pose set on the canopy.
     */
    private static void canopy(PartDefinition root){ObleNixModel.Boxes b=new ObleNixModel.Boxes(1120);Loft.body(b,Loft.resample(2f,Loft.s(-86,2.6f,-8,-7.4f),Loft.s(-78,4.6f,-12.6f,-7.4f),Loft.s(-68,5.6f,-16.8f,-7.4f),Loft.s(-56,5.6f,-17.6f,-7.6f),Loft.s(-46,4.6f,-14.6f,-8),Loft.s(-38,3,-11.4f,-8.4f)),Loft.ROUND,F22TextureRegion.GLASS,Loft.FLAT,F22TextureRegion.GLASS);b.add(F22TextureRegion.SKIN,-4.8f,-13.2f,-78.6f,9.6f,1,1);PartDefinition c=root.addOrReplaceChild("canopy",b.builder,PartPose.ZERO);c.addOrReplaceChild("hud_glass",new ObleNixModel.Boxes(1121).add(F22TextureRegion.LIGHT,-2,-15.5f,-74.2f,4,3,.2f).builder,PartPose.ZERO);}
}
