/**
 * Collects the game's fixed display texts: menu and pause-menu labels, soft key labels, loading,
 * exit and sound prompts, the help text, hints, action names, credits and the closing texts. Array
 * entries are positional, so reordering them changes which text an index yields, and the first
 * hint is empty. The long texts mark breaks with "/n" for a new line and "/p" for a new page, the
 * two markers TextWrapper.wrap recognizes, instead of real newline characters.
 */
public final class Strings {
    public static final String[] MENU_ITEMS = {"New Game", "Continue", "Help", "About", "Sound", "Exit"};
    public static final String[] PAUSE_MENU_ITEMS = {"Continue", "Help", "Sound", "Exit"};
    public static final String LOADING_TEXT = "Loading";
    public static final String EXIT_CONFIRM_TEXT = "Exit game?";
    public static final String YES_TEXT = "Yes";
    public static final String NO_TEXT = "No";
    public static final String PUBLISHER_NAME = "NORTHWIND";
    public static final String EMPTY = "";
    public static final String PRESS_ANY_KEY = "Press Any Key";
    public static final String PRESS_RIGHT_SOFTKEY = "Press right softkey";
    public static final String TO_RESUME = "to resume!";
    public static final String[] SOFTKEY_LABELS = {"Select", "Back", "Menu"};
    public static final String GAME_DESCRIPTION = "Game Description :/n" +
            "Romeo and Juliet, two people from disputing households in fair Verona, fell in love against their parents' will.  " +
            "To prevent his daughter from getting married with his enemy's son, Juliet's father takes her away from Romeo by using demonic power. " +
            "Now, our fair Romeo needs to begin his quest to find and rescue his Juliet./pGame Instruction: " +
            "/n Walk: Left/4 or Right/6. /n Run: double press Left/4 or Right /6 /n Jump or Climb: Up/2 /n " +
            "Duck: Down/8 (Duck-Toggle: Keep press Down/8 then press Left/4 or Right/6) /n Attack (Triple once): 5 /n Stop Time:* (Only player can keep moving.) /n " +
            "Hide (player be invisilbe,but traps still work):# /n Right SoftKey: OK /n Left Softkey: Return/n";
    public static final String[] HINTS = {"", "Press Up or 2 to jump over", "Press Up or 2 to go up",
        "Press 'OK' or 5 to open the machinery, and open the gate to find the key. Remember, you only have 10 seconds!",
        "This is an important tool to pass this level.",
        "Press # to use 'Hiding'  from enemies and to avoid attacks. It lasts 10 seconds!",
        "Health bottle to add 1 HP when health is lower than 3.",
        "You don't have the key to pass this level.",
        "Watch out for the lamp! It will hit you! Find the right moment to rush out of here!",
        "Watch out for those spikes randomly coming from the ground! It's important to find out when and where they appear!",
        "Look at the gushing venom, there is no escape for Romeo unless he runs up.",
        "Juliet:/n Help me,Romeo!/n  Romeo:/n Oh, my god! Don't be afraid, I am coming! Wait for me, Juliet!/n Juliet:/n The machinery to open the jail gate is above me. Seek carefully and watch the time!",
        "I haven't succeeded in rescuing Juliet",
        "Juliet:/nFinally you are here, Romeo! I was so scared!/pRomeo:/nI am here, don't be scared! Follow me, let's go. I will take you out of here!",
        "Watch out for the bees in front of you, they are very aggressive! Attack and separate them.",
        "Press * to  'Stop time'. All traps and enemies are stopped except for the player.",
        "To rescue Juliet, Romeo pursues the carriage that took her away at full speed.",
        "Facing complicated traps and fierce enemies, Romeo shows great courage in continuing the rescue.",
        "Romeo crossed the outpostand arrived in the jungle. It's the only way that leads to the castle where Juliet is kept in prison.",
        "Finally arriving in the hall of the castle, Romeo continues searching for Juliet.",
        "Romeo has succeeded in rescuing Juliet from the castle, the only thing left to do now is to get out of there immediately."};
    public static final String[] CREDITS = {"Romeo and Juliet", "Version 1.0.10", "", "Copyright:", "NORTHWIND GAMES",
        "", "Information and ", "Support:", "NORTHWIND GAMES", "Website:", "www.northwind.example", "Email:", "info@northwind.example", "", "NORTHWIND", "", ""};
    public static final String[] SOUND_OPTIONS = {"Do you want sound?", "Volume:", "Sound:", "On", "Off"};
    public static final String[] ACTION_NAMES = {"Chase", "Attack", "Traversing", "Arrive", "Rescue", "Escape", "Get out"};
    public static final String ENDING_TEXT = "Romeo and Juliet are living happily ever after.";
    public static final String INTRO_POEM = "Now old desire doth in his death-bed lie,/nAnd young affection gapes to be his heir;/nThat fair for which love groan'd for and would die,/nWith tender Juliet match'd,/n is now not fair./nNow Romeo is beloved and loves again,/nAlike betwitched by the charm of looks,/nBut to his foe supposed he must complain,/nAnd she steal love's sweet bait from fearful hooks:/nBeing held a foe,/n he may not have access To breathe such vows as lovers use to swear;/nAnd she as much in love,/n her means much lessTo meet her new-beloved any where:/nBut passion lends them power,/n time means,/n to meetTempering extremities with extreme sweet./n";
}
