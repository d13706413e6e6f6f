-- 实时闪光
CREATE TABLE IF NOT EXISTS t_real_light (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    bg_type INTEGER DEFAULT 0,
    bg_image_url TEXT,
    bg_video_url TEXT,
    blink INTEGER DEFAULT 0,
    bg_color INTEGER DEFAULT 0,
    speed INTEGER DEFAULT 0,
    direction INTEGER DEFAULT 0,
    text_content TEXT,
    text_size INTEGER DEFAULT 0,
    color_text INTEGER DEFAULT 0,
    color_border INTEGER DEFAULT 0,
    draw_info TEXT,
    config_id INTEGER DEFAULT 0
);
