#version 150

uniform sampler2D Sampler0; // scene colour
uniform sampler2D Sampler1; // scene depth
uniform vec2 ScreenSize;
uniform float Time;
uniform float Invert;
uniform float Mono;
uniform float RedFlash;
uniform float WhiteFlash;
uniform float SpeedLines;
uniform float ChromAb;
uniform float Ripple;
uniform float RippleTime;
uniform vec2 LensCenter;
uniform float LensRadius;
uniform float LensStrength;
uniform float Vignette;
uniform vec4 Tint;
uniform mat4 InvProjMat;
uniform mat4 InvViewMat;
uniform vec3 LightPos;
uniform vec3 LightColor;
uniform float LightRadius;
uniform float Simple;

in vec2 texCoord;

out vec4 fragColor;

// The screen effects of an impact, in order: ripple and lens distort the lookup, chromatic
// aberration splits it, the point light brightens what the depth says lies near it, then
// flashes, impact-frame invert/mono, speed lines, vignette and tint. Simple skips the costly ones.
void main() {
    vec2 uv = texCoord;
    vec2 aspect = vec2(ScreenSize.x / ScreenSize.y, 1.0);
    vec2 fromCentre = (uv - 0.5) * aspect;
    float dist = length(fromCentre);
    if (Ripple > 0.0) {
        float front = dist - RippleTime * 0.8;
        uv += fromCentre / max(dist, 0.001) * sin(front * 60.0) * exp(-abs(front) * 12.0) * Ripple * 0.01;
    }
    if (LensRadius > 0.0) {
        vec2 toLens = (uv - LensCenter) * aspect;
        float r = length(toLens) / LensRadius;
        if (r < 1.0) uv -= (uv - LensCenter) * LensStrength * (1.0 - r);
    }
    vec2 shift = (uv - 0.5) * ChromAb * 0.01 * (1.0 - Simple);
    vec3 color = vec3(texture(Sampler0, uv + shift).r, texture(Sampler0, uv).g, texture(Sampler0, uv - shift).b);
    if (LightRadius > 0.0 && Simple < 0.5) {
        vec4 view = InvProjMat * vec4(uv * 2.0 - 1.0, texture(Sampler1, uv).r * 2.0 - 1.0, 1.0);
        vec3 world = (InvViewMat * vec4(view.xyz / view.w, 1.0)).xyz;
        float reach = clamp(1.0 - length(world - LightPos) / LightRadius, 0.0, 1.0);
        color += color * LightColor * reach * reach;
    }
    color = mix(color, vec3(1.0, 0.1, 0.05), RedFlash * 0.6);
    color = mix(color, vec3(1.0), clamp(WhiteFlash, 0.0, 1.0));
    color = mix(color, 1.0 - color, Invert);
    color = mix(color, vec3(dot(color, vec3(0.299, 0.587, 0.114))), Mono);
    if (SpeedLines > 0.0 && Simple < 0.5) {
        float streak = step(0.97, fract(sin(floor(atan(fromCentre.y, fromCentre.x) * 80.0) * 12.9898 + floor(Time * 20.0)) * 43758.5453));
        color = mix(color, vec3(1.0), streak * smoothstep(0.3, 0.7, dist) * clamp(SpeedLines, 0.0, 1.0));
    }
    color *= 1.0 - Vignette * smoothstep(0.4, 0.9, dist);
    fragColor = vec4(mix(color, Tint.rgb, Tint.a), 1.0);
}
