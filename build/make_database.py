#!/usr/bin/env python3
"""Builds src/main/assets/indonesian_database.sqlite, the word database that WordDatabase copies
into place, from Debian's dict-freedict-eng-ind (FreeDict English-Indonesian, CC BY-SA 3.0).

word(id, name, langId, favorite, recent): English headwords first (langId 1), then the Indonesian
words (langId 0). translation(id, idWord, idTranslation, idCategory): every pair both ways, the
Indonesian-to-English rows first. category(id, name): the headword's part of speech.
Usage: python3 build/make_database.py [dictd folder] [output file]
"""
import gzip
import os
import re
import sqlite3
import sys

DICT_DIR = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/dictd"
OUT = sys.argv[2] if len(sys.argv) > 2 else os.path.join(
    os.path.dirname(__file__), "..", "src", "main", "assets", "indonesian_database.sqlite")
PARTS = {"n": "noun", "pn": "proper noun", "adj": "adjective", "v": "verb", "adv": "adverb"}
DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"


def number(text):
    value = 0
    for char in text:
        value = value * 64 + DIGITS.index(char)
    return value


def entries():
    """Yields (English headword, part of speech, [Indonesian words]) for each dictionary entry."""
    data = gzip.open(os.path.join(DICT_DIR, "freedict-eng-ind.dict.dz")).read()
    with open(os.path.join(DICT_DIR, "freedict-eng-ind.index"), encoding="utf-8") as index:
        for line in index:
            headword, offset, length = line.rstrip("\n").split("\t")
            if headword.startswith("00database"):
                continue
            lines = data[number(offset):number(offset) + number(length)].decode("utf-8").split("\n")
            tag = re.search(r"<([^>]*)>\s*$", lines[0])
            words = []
            # Senses come as a translation line and a gloss line; " 3." lines add glosses only.
            for i in range(1, len(lines), 2):
                if lines[i].startswith(" ") or not lines[i]:
                    continue
                text = re.sub(r"\s+\d+\.$", "", re.sub(r"^\d+\.\s*", "", lines[i]))
                words += [w.strip() for w in text.split(",") if w.strip()]
            yield headword, PARTS.get(tag.group(1), tag.group(1)) if tag else "other", words


def main():
    english, indonesian, categories, pairs, seen = {}, {}, {}, [], set()
    for headword, part, words in entries():
        english.setdefault(headword, len(english) + 1)
        category = categories.setdefault(part, len(categories) + 1)
        for word in words:
            indonesian.setdefault(word, None)
            if (headword, word) not in seen:
                seen.add((headword, word))
                pairs.append((headword, word, category))
    for word_id, word in enumerate(sorted(indonesian, key=str.lower), len(english) + 1):
        indonesian[word] = word_id

    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT);
        INSERT INTO android_metadata VALUES ('en_US');
        CREATE TABLE word (id INTEGER PRIMARY KEY, name TEXT NOT NULL, langId INTEGER NOT NULL,
            favorite INTEGER NOT NULL DEFAULT 0, recent INTEGER NOT NULL DEFAULT 0);
        CREATE TABLE translation (id INTEGER PRIMARY KEY, idWord INTEGER NOT NULL,
            idTranslation INTEGER NOT NULL, idCategory INTEGER NOT NULL);
        CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
        CREATE INDEX word_name ON word (name);
        CREATE INDEX translation_word ON translation (idWord);
    """)
    db.executemany("INSERT INTO word (id, name, langId) VALUES (?, ?, 1)",
                   [(i, w) for w, i in english.items()])
    db.executemany("INSERT INTO word (id, name, langId) VALUES (?, ?, 0)",
                   [(i, w) for w, i in indonesian.items()])
    db.executemany("INSERT INTO category (id, name) VALUES (?, ?)",
                   [(i, name) for name, i in categories.items()])
    rows = [(indonesian[ind], english[eng], cat) for eng, ind, cat in pairs]
    rows += [(english[eng], indonesian[ind], cat) for eng, ind, cat in pairs]
    db.executemany("INSERT INTO translation (idWord, idTranslation, idCategory) VALUES (?, ?, ?)", rows)
    db.execute("PRAGMA user_version = 1")
    db.commit()
    db.execute("VACUUM")
    db.close()
    print(f"{len(english)} English words, {len(indonesian)} Indonesian words, {len(pairs)} pairs")


if __name__ == "__main__":
    main()
