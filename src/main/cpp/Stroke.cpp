// Natives of com.dalnotia.golfshotlibrary.models.Stroke: the choices of the score wheel.
//
// nativeFindPossibleScores(playerIndex): for the golfer's current hole of par p, 0 "Did not play"
// (no score), then 1 to the larger of 10 and 2p + 2 strokes, named from par ("In one", "Eagle",
// "Birdie", "Par", "Bogey", "Double Bogey", ...), so that each value sits at its own position; with
// picked-up balls on in the settings, a last "Picked Up" entry that counts as the highest score.
// The putts, sand and penalty lists have no Java caller and no body.
#include "core.h"

#include <algorithm>

using namespace core;

namespace {

std::string scoreName(int strokes, int par) {
    if (strokes == 0) return "Did not play";
    if (strokes == 1) return "In one";
    int toPar = strokes - par;
    if (toPar <= -3) return "Albatross";
    if (toPar == -2) return "Eagle";
    if (toPar == -1) return "Birdie";
    if (toPar == 0) return "Par";
    if (toPar == 1) return "Bogey";
    if (toPar == 2) return "Double Bogey";
    if (toPar == 3) return "Triple Bogey";
    return "+" + std::to_string(toPar) + " Bogey";
}

void stroke(Xml& x, int value, const std::string& name, bool showValue) {
    x.open("stroke");
    x.num("value", value);
    x.text("name", name);
    x.flag("showValue", showValue);
    x.close("stroke");
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Stroke_nativeFindPossibleScores(JNIEnv* env, jclass, jint playerIndex) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        RoundHole rh;
        if (!roundHole(h, playerIndex, -1, rh)) return nullptr;
        int par = rh.par;
        bool pickedUp = false;
        {
            Stmt s(h, "SELECT enablePickedUp FROM settings WHERE id = 1");
            pickedUp = s.step() && s.getInt(0) != 0;
        }
        int top = std::max(10, 2 * par + 2);
        Xml x;
        x.open("strokes");
        for (int v = 0; v <= top; v++) stroke(x, v, scoreName(v, par), v > 0);
        if (pickedUp) stroke(x, top, "Picked Up", false);
        x.close("strokes");
        return jstr(env, x.str());
    });
}

}  // extern "C"
