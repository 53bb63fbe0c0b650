/*
 * Recolors a photo on the GPU with a five-stage fragment shader: a per-channel tone curve, a 50%
 * blend with a luminance-driven overlay plus a saturation matrix, a radial vignette, a blowout
 * lookup whose weight is highest at the center, and a final per-channel remap. The constructor
 * hands the shader source to ShaderFilter and then registers the five lookup images. Their
 * registration order decides which sampler each one is bound to.
 */
package com.vellalix.nature.photo.frame.b;

import android.content.Context;

import com.vellalix.nature.photo.frame.R;

public class EarlyBirdFilter
        extends ShaderFilter {
    public EarlyBirdFilter(Context context) {
        // In the vignette stage, tc spans -1..1, so d is 0 at the center and 2 at a corner. The
        // blowout weight is smoothstep(0, 1.25, pow(d, 1.35)/1.65). At the center, d=0 gives 0, so
        // the blowout colour is used fully. At the corner, pow(2, 1.35)≈2.55, and dividing by 1.65
        // gives about 1.55, which clamps to 1, so the vignetted colour is kept. Halfway to a side
        // edge, d=0.25 gives a weight of about 0.016.
        super(context, "\n precision lowp float;\n \n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2; //earlyBirdCurves\n uniform sampler2D inputImageTexture3; //earlyBirdOverlay\n uniform sampler2D inputImageTexture4; //vig\n uniform sampler2D inputImageTexture5; //earlyBirdBlowout\n uniform sampler2D inputImageTexture6; //earlyBirdMap\n \n const mat3 saturate = mat3(\n                            1.210300,\n                            -0.089700,\n                            -0.091000,\n                            -0.176100,\n                            1.123900,\n                            -0.177400,\n                            -0.034200,\n                            -0.034200,\n                            1.265800);\n const vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n const vec3 desaturate = vec3(.3, .59, .11);\n \n void main()\n {\n     \n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     \n     \n     vec2 lookup;    \n     lookup.y = 0.5;\n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture2, lookup).r;\n     \n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture2, lookup).g;\n     \n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture2, lookup).b;\n     \n     float desaturatedColor;\n     vec3 result;\n     desaturatedColor = dot(desaturate, texel);\n     \n     \n     lookup.x = desaturatedColor;\n     result.r = texture2D(inputImageTexture3, lookup).r;\n     lookup.x = desaturatedColor;\n     result.g = texture2D(inputImageTexture3, lookup).g;\n     lookup.x = desaturatedColor;\n     result.b = texture2D(inputImageTexture3, lookup).b;\n     \n     texel = saturate * mix(texel, result, .5);\n     \n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     float d = dot(tc, tc);\n     \n     vec3 sampled;\n     lookup.y = .5;\n     \n     /*\n      lookup.x = texel.r;\n      sampled.r = texture2D(inputImageTexture4, lookup).r;\n      \n      lookup.x = texel.g;\n      sampled.g = texture2D(inputImageTexture4, lookup).g;\n      \n      lookup.x = texel.b;\n      sampled.b = texture2D(inputImageTexture4, lookup).b;\n      \n      float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n      texel = mix(texel, sampled, value);\n      */\n     \n     //---\n     \n     lookup = vec2(d, texel.r);\n     texel.r = texture2D(inputImageTexture4, lookup).r;\n     lookup.y = texel.g;\n     texel.g = texture2D(inputImageTexture4, lookup).g;\n     lookup.y = texel.b;\n     texel.b\t= texture2D(inputImageTexture4, lookup).b;\n     float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n     \n     //---\n     \n     lookup.x = texel.r;\n     sampled.r = texture2D(inputImageTexture5, lookup).r;\n     lookup.x = texel.g;\n     sampled.g = texture2D(inputImageTexture5, lookup).g;\n     lookup.x = texel.b;\n     sampled.b = texture2D(inputImageTexture5, lookup).b;\n     texel = mix(sampled, texel, value);\n     \n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture6, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture6, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture6, lookup).b;\n     \n     gl_FragColor = vec4(texel, 1.0);\n }\n");
        // The textures are added only after super() has received the shader source.
        addTextures();
    }

    // Order matches inputImageTexture2..6 in the shader.
    private void addTextures() {
        // This is the tone curve, read once per channel along row y=0.5.
        addTexture(R.drawable.earlybird_curves);
        // This image is read with the luminance (weights .3/.59/.11) as x, and the result is
        // blended 50/50 with the curved colour.
        addTexture(R.drawable.earlybird_overlay_map);
        // This image is read with the distance d as x and each channel value as y.
        addTexture(R.drawable.vignette_map);
        // This is the blowout lookup; its output dominates near the image center.
        addTexture(R.drawable.earlybird_blowout);
        // This is the last remap applied before the pixel is written with alpha 1.0.
        addTexture(R.drawable.earlybird_map);
    }
}
